package app.util.network

import android.content.Context
import android.net.ConnectivityManager
import com.lordanor.firevpn.application.MainApplication

object NetworkUtils {
    /**
     * Asks the ConnectivityManager through the application instance whether a network is connected.
     */
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean {
        val manager = MainApplication.instance!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
