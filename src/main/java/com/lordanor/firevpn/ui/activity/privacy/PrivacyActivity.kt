/*
 * Shows the privacy policy, whose text comes from the layout; the code only installs the toolbar
 * as action bar with an up arrow.
 */
package com.lordanor.firevpn.ui.activity.privacy

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import app.ui.base.BaseVpnActivity
import com.vpnmaster.hotvpn.serveronline.R
import core.base.app.annotation.ActivityLayoutConfig

/**
 * The privacy policy (text from the layout's string resource) under a toolbar with back.
 */
@ActivityLayoutConfig(layout = R.layout.activity_privacy)
class PrivacyActivity : BaseVpnActivity() {

    override fun initContent(savedInstanceState: Bundle?) {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The arrow finishes rather than navigating up, so it returns to whichever screen opened
        // this one.
        toolbar.setNavigationOnClickListener { finish() }
    }
}
