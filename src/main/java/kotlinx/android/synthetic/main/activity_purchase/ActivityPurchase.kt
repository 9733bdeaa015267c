/*
 * Extension properties give any Activity typed access to the purchase screen's views. Each read
 * calls findViewById again and keeps nothing.
 */
package kotlinx.android.synthetic.main.activity_purchase

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.vpnmaster.hotvpn.serveronline.R

// The views of activity_purchase, looked up by id as the Kotlin synthetics plugin did.
val Activity.progressLayout: View get() = findViewById(R.id.progressLayout)
val Activity.btnRestore: Button get() = findViewById(R.id.btnRestore)
val Activity.lnBenefits: View get() = findViewById(R.id.lnBenefits)
val Activity.rvProducts: RecyclerView get() = findViewById(R.id.rvProducts)
/**
 * Any Activity can read this, but it finds a view only when the current layout holds R.id.toolbar.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.tvErrorMessage: TextView get() = findViewById(R.id.tvErrorMessage)
val Activity.layoutError: View get() = findViewById(R.id.layoutError)
