/*
 * Drives the main VPN screen: the connect button, the server country shown with its flag, a
 * navigation drawer of links, and error toasts. A tap on the connect button goes through
 * checkVpnState to either stopSession or connectVpn. connectVpn logs in when n6.c().b().a() is
 * false and then starts a session with the country held in MainApplication.processTag. Session
 * callbacks, the q and r listeners, and a 10-second handler loop all lead to refreshVpnState,
 * which maps each r2 state onto the button look and the connected and connecting flags in
 * BaseVpnActivity. The country picker returns its choice through onActivityResult, which updates
 * the label and reconnects.
 */
package com.lordanor.firevpn.ui.activity.main

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.anchorfree.partner.api.i.e_2
import com.anchorfree.sdk.NotificationConfig
import com.anchorfree.sdk.SessionConfig
import com.anchorfree.sdk.exceptions.PartnerApiException
import com.anchorfree.sdk.h6
import com.anchorfree.sdk.n6
import com.anchorfree.vpnsdk.transporthydra.j_2
import com.anchorfree.vpnsdk.vpnservice.r2
import com.google.android.material.button.MaterialButton
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.haipq.android.flagkit.FlagImageView
import com.onesignal.i2
import com.vpnmaster.hotvpn.serveronline.R
import core.base.app.annotation.ActivityLayoutConfig
import com.lordanor.firevpn.application.AppPreferences
import com.lordanor.firevpn.application.MainApplication
import com.lordanor.firevpn.application.util.getCountryRegionFromPhone
import com.lordanor.firevpn.application.util.openStore
import app.ui.base.BaseVpnActivity
import com.lordanor.firevpn.ui.activity.about.AboutActivity
import com.lordanor.firevpn.ui.activity.contact.ContactUsActivity
import com.lordanor.firevpn.ui.activity.country.ChooseCountryActivity
import com.lordanor.firevpn.ui.activity.language.LanguagesActivity
import com.lordanor.firevpn.ui.activity.privacy.PrivacyActivity
import com.lordanor.firevpn.ui.activity.purchase.PurchaseActivity
import e.b.i.m.b
import e.b.i.m.c_2
import e.b.i.m.f_2
import e.b.i.p.i_2
import e.b.i.p.o
import e.b.i.p.p
import e.b.i.p.r
import java.util.ArrayList
import java.util.LinkedList
import java.util.Locale

@ActivityLayoutConfig(
    layout = R.layout.activity_main,
    menu = R.menu.menu_main

)
open class MainActivity : BaseVpnActivity(), View.OnClickListener,
    f_2, e.b.i.m.i_2,
    DrawerLayout.DrawerListener {
    /**
     * When true, the next resetConnectionState call only clears this flag and returns, leaving the
     * button and the BaseVpnActivity flags untouched for that one call.
     */
    private var skipStateChange = false
    /**
     * Millisecond time of the last interstitial attempt, shared by onStart and the CONNECTED
     * branch of refreshVpnState; starting at 0 means the first check passes, since now is far
     * beyond 0 + 300,000.
     */
    private var lastCheck = 0L

    // --- Periodic status updater ---
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Each run refreshes the state and user info, then reposts itself 10,000 ms later, so once
     * posted it repeats until stopStatusUpdates removes it; it runs on the main thread because the
     * handler is bound to the main looper.
     */
    private val statusRunnable = object : Runnable {
        override fun run() {
            refreshVpnState()
            fetchUserInfo()
            handler.postDelayed(this, 10_000) // 10s
        }
    }


    /**
     * Being in the companion, running is one flag shared by every MainActivity instance in the
     * process.
     */
    companion object {
        /**
         * Set in initContent, cleared in onDestroy, and readable from outside only through isRunning.
         */
        private var running = false
        val isRunning: Boolean
            get() = running
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start so the rate-us views hide once the Rate Us entry has set the
        // rate-before preference.
        updateRateUsVisibility()
        // n6.a and n6.b receive this activity on start, and n6.k and n6.j receive it on stop, so
        // each start call has a matching stop call.
        n6.a(this)
        n6.b(this)

        val now = System.currentTimeMillis()
        // 5 * 60 * 1000 = 300,000 ms; e.g. with lastCheck 1,000,000, now 1,250,000 skips the ad,
        // while now 1,300,000 shows it and moves lastCheck forward.
        if (now >= lastCheck + (5 * 60 * 1000)) { // 5 minutes
            showInterstitialIfReady()
            lastCheck = now
        }
    }

    override fun onStop() {
        super.onStop()

        n6.k(this)
        n6.j(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        running = false
    }

    /**
     * Listener for state updates
     */
    override fun q(vpnState: r2) {
        // The passed state is ignored; refreshVpnState queries the current state again and applies
        // that.
        refreshVpnState()
    }

    override fun g(credentialsRevoked: Long, vpnRevoked: Long) {
        //nothing to do for now
    }

    /**
     * Listener for error events
     * @param e exception
     */
    override fun r(e: o) {
        // Both the state refresh and the error toast run; showError sets the button idle, so only
        // the refresh callback can give it a non-idle look again.
        refreshVpnState()
        showError(e)
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        //nothing to do for now
    }

    override fun onDrawerOpened(drawerView: View) {
        //nothing to to for now
    }

    override fun onDrawerClosed(drawerView: View) {
        //nothing to do for now
    }

    override fun initContent(savedInstanceState: Bundle?) {
        running = true

        // Only logged; when i2.V() returns null the safe-call chain logs the text null.
        val playerId = i2.V()?.a()
        Log.d("userIdlayer", "PlayerID: $playerId")

        loadFacebookBanner(findViewById<FrameLayout>(R.id.adContainer))

        setupToolbar()

        checkPurchaseIntent()
        // Must run before any tap can reach onClick, since it is what wires btnConnect, viewBg and
        // ivMenu to this activity.
        setupClickListeners()
        setupDrawer()

        // Shows the server of an active session, or the stored processTag when idle; runOnUiThread
        // keeps the label update on the main thread.
        fetchCurrentServer(object : b<String> {
            override fun a(e: o) {
                showError(e)
            }

            override fun b(value: String) {
                runOnUiThread { updateServer(value) }
            }
        })

        val preferences = AppPreferences(this)
        // VIP users never get the periodic purchase screen.
        if (preferences.isVipUpdate) return
        val currentTime = System.currentTimeMillis()
        val appearTime = preferences.purchasesAppearTime
        // 259,900,000 ms is about 72.2 hours; e.g. a difference of 260,000,000 opens
        // PurchaseActivity and stores the current time, while 259,000,000 does nothing.
        val dateDiff = currentTime - appearTime
        // Show the purchase screen again once about three days have passed
        if (dateDiff > 259900000L) {
            preferences.setPurchasesAppearTime(currentTime)
            startActivity(Intent(this, PurchaseActivity::class.java))
        }
    }

    override fun onPause() {
        super.onPause()

        // Polling stops whenever the screen leaves the foreground; onResume restarts it only if
        // the VPN reports CONNECTED.
        stopStatusUpdates()
    }
    override fun onResume() {
        super.onResume()

        // If VPN is running, resume client status polling
        checkVpnState(object : b<Boolean> {
            // Query errors are ignored here, leaving the button as it was.
            override fun a(e: o) {
            }

            override fun b(value: Boolean) {
                // Nothing happens when not connected; the button keeps whatever look
                // refreshVpnState or showError last gave it.
                if (value) {
                    setConnectButtonConnected()
                    startStatusUpdates()
                }
            }
        })
    }

    protected fun showToast(msg: String) {
        Toast.makeText(this@MainActivity, msg, Toast.LENGTH_LONG).show()
    }

    /**
     * Removing first leaves only one pending run, so repeated calls from onResume and each session
     * completion never stack parallel 10-second loops.
     */
    protected fun startStatusUpdates() {
        stopStatusUpdates()
        handler.post(statusRunnable)
    }

    protected fun stopStatusUpdates() {
        // Removes all pending posts of statusRunnable, which ends the loop because the runnable
        // reposts itself only from inside run.
        handler.removeCallbacks(statusRunnable)
    }

    /**
     * The successful result is discarded; only a failure has an effect, refreshing the state and
     * showing an error, which also sets the button idle.
     */
    private fun fetchUserInfo() {
        n6.c().b().h(object : b<e_2> {
            override fun a(error: o) {
                refreshVpnState()
                showError(error)
            }

            override fun b(info: e_2) {
            }
        })
    }

    /**
     * Handles the result of the country picker, which openCountryPicker launches with request code
     * 90, so the two numbers must stay equal.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Choose server
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                90 -> {
                    // refreshVpnState also sets the connecting flag for CONNECTED and PAUSED, so
                    // this branch also refuses a new country during an established session.
                    if (BaseVpnActivity.isConnecting()) {
                        try {
                            val snackbar = Snackbar.make(
                                findViewById<ConstraintLayout>(R.id.consContainer),
                                getString(R.string.pleas_disconnect_vpn), Snackbar.LENGTH_LONG
                            )
                            val sbView = snackbar.view
                            val textView = sbView.findViewById<TextView>(R.id.snackbar_text)
                            textView.setTextColor(Color.WHITE)
                            sbView.setBackgroundColor(
                                ContextCompat.getColor(
                                    this@MainActivity,
                                    R.color.colorPrimary
                                )
                            )
                            snackbar.show()
                        } catch (e: Exception) {
                            // Fallback used when building or styling the snackbar throws, e.g.
                            // when consContainer or snackbar_text is not found.
                            Toast.makeText(
                                this@MainActivity,
                                getString(R.string.pleas_disconnect_vpn), Toast.LENGTH_LONG
                            ).show()
                        }
                    } else {
                        // A missing code extra does nothing; an empty string selects the
                        // fastest-server option in updateServer and still connects.
                        data?.getStringExtra("code")?.let {
                            updateServer(it)
                            connectVpn()
                        }
                    }
                }
            }
        }
    }

    /**
     * Close drawer on back pressed if it's open
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(
                findViewById<NavigationView>(R.id.navigationView)
            )
        ) {
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
            return
        }
        super.onBackPressed()
    }

    override fun onClick(v: View) {
        when {
            // Each branch looks up a view only to read its id, so this compares v against the ids
            // of viewBg, ivMenu and btnConnect; ivSelectCountry reaches the first branch through
            // performClick on viewBg.
            v.id == findViewById<View>(R.id.viewBg).id -> {
                openCountryPicker()
            }
            v.id == findViewById<AppCompatImageView>(R.id.ivMenu).id -> {
                findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START)
            }
            v.id == findViewById<AppCompatButton>(R.id.btnConnect).id -> {
                // With the connected flag set the session is stopped; otherwise the state is
                // queried first, so an already CONNECTED session is stopped and any other state
                // connects.
                if (BaseVpnActivity.isConnected()) {
                    setConnectButtonDisconnecting()
                    stopSession()
                } else {
                    setConnectButtonConnecting()
                    checkVpnState(object : b<Boolean> {
                        override fun a(e: o) {
                            // A failed state query returns the button to idle without connecting.
                            setConnectButtonIdle()
                        }

                        override fun b(connected: Boolean) {
                            if (connected) {
                                stopSession()
                            } else {
                                connectVpn()
                            }
                        }
                    })
                }
            }
        }
    }

    /**
     * Logs every error to analytics with the phone's country, resets the button to idle, then
     * picks a toast by type, testing i_2 before o. An o that is none of r, p or j_2, any other
     * Throwable, and null all get no toast.
     */
    open fun showError(e: Throwable?) {
        // The error text is built from both toString and message, so a null e logs "Exception:
        // null, Message: null".
        val bundle = Bundle()
        bundle.putString("country", getCountryRegionFromPhone())
        bundle.putString(
            "error",
            "Exception: ${e}, Message: ${e?.message}"
        )
        firebaseAnalytics.logEvent("error_vpn", bundle)
        setConnectButtonIdle()
        if (e is i_2) {
            showToast(getString(R.string.text_check_intenet_connection))
        } else if (e is o) {
            if (e is r) {
                showToast(getString(R.string.revoked_permission))
            } else if (e is p) {
                showToast(getString(R.string.cancel_permission))
            } else if (e is j_2) {
                // Codes 181 and 191 each map to their own message; every other j_2 code shows the
                // generic transport error.
                val code = e.code
                if (code == 181) {
                    showToast(getString(R.string.connection_vpn_lost))
                } else if (code == 191) {
                    showToast(getString(R.string.trafic_exceeded))
                } else {
                    showToast(getString(R.string.error_vpn_transport))
                }
            }
        } else if (e is PartnerApiException) {

            // Matches the exception's content text exactly; any other value shows the generic
            // message.
            when (e.content){
                "NOT_AUTHORIZED" -> {
                    showToast("User unauthorized")
                }
                "TRAFFIC_EXCEED" -> {
                    showToast("Server unavailable")
                }
                else -> {
                    showToast("Other error. Check PartnerApiException constants")
                }
            }
        }
    }

    private fun updateServer(countryTag: String) {
        // Stored globally first, so later sessions and fetchCurrentServer fallbacks use this tag.
        MainApplication.processTag = countryTag
        var countryName = getString(R.string.text_fastest_server)
        if (countryTag == "") {
            findViewById<FlagImageView>(R.id.ivFlag).setImageResource(R.drawable.ic_auto)
        } else {

            // The tag is used as a region code, e.g. "de" gives Locale("",
            // "de").getDisplayCountry() for the label and the drawable name flag_de.
            countryName = Locale(
                "",
                MainApplication.processTag
            ).getDisplayCountry()
            val countryDrawableName = "flag_" + MainApplication.processTag
            // getIdentifier returns 0 when no drawable named flag_<tag> exists.
            val resId = getResources().getIdentifier(countryDrawableName, "drawable", getPackageName())
            findViewById<FlagImageView>(R.id.ivFlag).setImageResource(resId)


        }
        findViewById<AppCompatTextView>(R.id.tvCountryName).setText(countryName)
        val notificationTitle: String
        if (countryName == null) {
            notificationTitle = getString(R.string.app_name)
        } else {
            notificationTitle = countryName
        }
        // The notification title follows the shown country name, and a new config goes to n6.m on
        // every call, so each server change updates it.
        val config: NotificationConfig = NotificationConfig.newBuilder()
            .title(notificationTitle)
            .smallIconId(R.drawable.ic_vpn)
            .channelId("vpn")
            .build()
        n6.m(config)
    }


    /**
     * The toolbar of activity_main becomes the action bar, so menu_main shows on it.
     */
    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
    }

    /**
     * Each drawer entry's text view holds the real action; its icon, and for Buy Vip the button
     * and for Rate Us the description, forward with performClick, so one handler serves every view
     * of an entry.
     */
    private fun setupDrawer() {
        // Drawer header
        findViewById<DrawerLayout>(R.id.drawerLayout).addDrawerListener(this) //adding listener
        findViewById<AppCompatTextView>(R.id.tvAppVersion).text = "1.1.5"

        // Buy Vip
        findViewById<AppCompatTextView>(R.id.tvBuyVip).setOnClickListener{
                startActivity(
                    Intent(
                        this@MainActivity,
                        PurchaseActivity::class.java
                    )
                )
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
        }
        findViewById<AppCompatImageView>(R.id.ivBuyVip).setOnClickListener{
            findViewById<AppCompatTextView>(R.id.tvBuyVip).performClick()
        }
        findViewById<MaterialButton>(R.id.btnBuyVip).setOnClickListener{
            findViewById<AppCompatTextView>(R.id.tvBuyVip).performClick()
        }

        // About
        findViewById<AppCompatTextView>(R.id.tvAbout).setOnClickListener{
                startActivity(
                    Intent(
                        this@MainActivity,
                        AboutActivity::class.java
                    )
                )
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)

        }
        findViewById<AppCompatImageView>(R.id.ivAbout).setOnClickListener{
            findViewById<AppCompatTextView>(R.id.tvAbout).performClick()
        }

        // Contact Us
        findViewById<AppCompatTextView>(R.id.tvContactUs).setOnClickListener{
                startActivity(
                    Intent(
                        this@MainActivity,
                        ContactUsActivity::class.java
                    )
                )
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)

        }
        findViewById<AppCompatImageView>(R.id.ivContactUs).setOnClickListener{
            findViewById<AppCompatTextView>(R.id.tvContactUs).performClick()
        }

       // Share App
        findViewById<AppCompatTextView>(R.id.tvShare).setOnClickListener{
                // Unlike the other entries this starts no activity of its own; shareApp sends a
                // text intent, then the drawer closes.
                shareApp()
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)

        }
        findViewById<AppCompatImageView>(R.id.ivShare).setOnClickListener{
            findViewById<AppCompatTextView>(R.id.tvShare).performClick()

        }

       //Privacy Policy
        findViewById<AppCompatTextView>(R.id.tvPrivacy).setOnClickListener {
                startActivity(
                    Intent(
                        this@MainActivity,
                        PrivacyActivity::class.java
                    )
                )
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
        }

        findViewById<AppCompatImageView>(R.id.ivPrivacy).setOnClickListener{
            findViewById<AppCompatTextView>(R.id.tvPrivacy).performClick()
        }

        //Languages
        findViewById<AppCompatTextView>(R.id.tvLanguages).setOnClickListener{
                startActivity(
                    Intent(
                        this@MainActivity,
                        LanguagesActivity::class.java
                    )
                )
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
        }
        findViewById<AppCompatImageView>(R.id.ivLanguages).setOnClickListener{
            findViewById<AppCompatTextView>(R.id.tvLanguages).performClick()
        }

        // Rate Us
        findViewById<AppCompatTextView>(R.id.tvRateUs).setOnClickListener{
                openStore()
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
                // Marks the app as rated so updateRateUsVisibility hides the three rate-us views
                // on the next onStart.
                sharedPrefManager.setRateBefore(true)
        }
        findViewById<AppCompatTextView>(R.id.tvRateUsDesc).setOnClickListener{
            findViewById<AppCompatTextView>(R.id.tvRateUs).performClick()
        }
        findViewById<AppCompatImageView>(R.id.ivRateUs).setOnClickListener{
            findViewById<AppCompatTextView>(R.id.tvRateUs).performClick()
        }

        // Facebook
        findViewById<AppCompatTextView>(R.id.tvFacebook).setOnClickListener{
            // openUrl closes the drawer itself, while the other entries close it inline.
            openUrl("https://www.facebook.com/examplepage")
        }
        findViewById<AppCompatImageView>(R.id.ivFacebook).setOnClickListener{
            findViewById<AppCompatTextView>(R.id.tvFacebook).performClick()
        }
    }

    override fun onDrawerStateChanged(newState: Int) {}
    override fun handleMenuItem(item: MenuItem?, itemId: Int) {
        // The base class handles the item first; the countries action then opens the same picker
        // as the server row.
        super.handleMenuItem(item, itemId)
        if(itemId == R.id.action_countries){
            openCountryPicker()
        }
    }

    private fun checkPurchaseIntent() {
        val purchaseIntent = intent
        // Opens the purchase screen only when the launching intent carries bundle_for_purchase set
        // to true; a false or absent extra does nothing.
        if (purchaseIntent.hasExtra("bundle_for_purchase")) {
            val purchased =
                purchaseIntent.getBooleanExtra("bundle_for_purchase", false)
            if (purchased) {
                startActivity(
                    Intent(
                        this@MainActivity,
                        PurchaseActivity::class.java
                    )
                )
            }
        }
    }

    private fun setupClickListeners() {
        findViewById<AppCompatButton>(R.id.btnConnect).setOnClickListener(this)
        // ivSelectCountry has no branch in onClick, so it forwards to viewBg instead.
        findViewById<AppCompatImageView>(R.id.ivSelectCountry).setOnClickListener {
            findViewById<View>(R.id.viewBg).performClick()
        }
        findViewById<View>(R.id.viewBg).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ivMenu).setOnClickListener(this)
    }

    private fun openUrl(url: String) {
        val browserIntent = Intent(Intent.ACTION_VIEW)
        browserIntent.data = Uri.parse(url)
        startActivity(browserIntent)

        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)

    }

    private fun openCountryPicker() {
        // Refuses a country change while the connecting flag is set, showing the same styled
        // snackbar as onActivityResult; otherwise it launches the picker with request code 90.
        if (BaseVpnActivity.isConnecting()) {
            try {
                val snackbar = Snackbar.make(
                    findViewById<ConstraintLayout>(R.id.consContainer),
                    getString(R.string.pleas_disconnect_vpn), Snackbar.LENGTH_LONG
                )
                val sbView = snackbar.view
                val textView = sbView.findViewById<TextView>(R.id.snackbar_text)
                textView.setTextColor(Color.WHITE)
                sbView.setBackgroundColor(
                    ContextCompat.getColor(
                        this@MainActivity,
                        R.color.colorPrimary
                    )
                )
                snackbar.show()
            } catch (e: Exception) {
                Toast.makeText(
                    this@MainActivity,
                    getString(R.string.pleas_disconnect_vpn), Toast.LENGTH_LONG
                ).show()
            }
        } else {
            startActivityForResult(
                Intent(
                    this@MainActivity,
                    ChooseCountryActivity::class.java
                ), 90
            )
        }
    }

    /**
     * Builds the session config from fixed values: the transports hydra, openvpn_tcp and
     * openvpn_udp with hydra passed to v, the country from processTag, and two wildcard domains
     * given to the o builder. The "m_ui" string passed to u is the same one stopSession passes, so
     * the two must stay equal. Completion starts the status loop; failure refreshes the state and
     * shows the error.
     */
    private fun startSession() {
        val vpnService: MutableList<String?> = ArrayList<String?>()
        vpnService.add("hydra")
        vpnService.add("openvpn_tcp")
        vpnService.add("openvpn_udp")

        val bypassDomains: MutableList<String> = LinkedList()
        bypassDomains.add("*iconfinder.com")
        bypassDomains.add("*icons8.com")
        n6.c().a().a(
            SessionConfig.b()
                .u("m_ui")
                .w(vpnService)
                .v("hydra")
                .x(MainApplication.processTag)
                .o(com.anchorfree.sdk.f7.a.c_2.a().b(bypassDomains))
                .p(), object : c_2 {
                override fun a(e: o) {
                    refreshVpnState()
                    showError(e)
                }

                override fun complete() {
                    startStatusUpdates()
                }
            })
    }

    /**
     * Differs from startSession only by passing vipServers to q; reached from loginToVpn when it
     * is given a non-null list.
     */
    private fun startSessionWithServers(vipServers: ArrayList<String>) {
        val vpnService: MutableList<String?> = ArrayList<String?>()
        vpnService.add("hydra")
        vpnService.add("openvpn_tcp")
        vpnService.add("openvpn_udp")

        val bypassDomains: MutableList<String> = LinkedList()
        bypassDomains.add("*iconfinder.com")
        bypassDomains.add("*icons8.com")
        n6.c().a().a(
            SessionConfig.b()
                .u("m_ui")
                .w(vpnService)
                .v("hydra")
                .x(MainApplication.processTag)
                .q(vipServers)
                .o(com.anchorfree.sdk.f7.a.c_2.a().b(bypassDomains))
                .p(), object : c_2 {
                override fun a(e: o) {
                    refreshVpnState()
                    showError(e)
                }

                override fun complete() {
                    startStatusUpdates()
                }
            })
    }

    private fun stopSession() {
       // Both outcomes reset the connection state; only completion stops the polling loop, while
       // failure refreshes the state and shows the error.
       n6.c().a().b("m_ui", object : c_2 {
            override fun a(e: o) {
                resetConnectionState()
                refreshVpnState()
                showError(e)
            }

            override fun complete() {
                resetConnectionState()
                stopStatusUpdates()
            }
        })
    }

    /**
     * Queries the state; when not IDLE it asks n6.g for an h6 and turns value.c() into a tag with
     * e.b.i.n.a.a, storing it and updating the label. If that lookup fails, or the state is IDLE,
     * the stored processTag is reported instead. An error from the state query itself goes
     * straight to callback.a.
     */
    private fun fetchCurrentServer(callback: b<String>) {
    n6.h(object : b<r2> {
            override fun a(e: o) {
                callback.a(e)
            }

            override fun b(value: r2) {
                if (value != r2.IDLE) {
                    n6.g(object : b<h6> {
                        override fun a(e: o) {
                            updateServer(MainApplication.processTag)
                            callback.b(MainApplication.processTag)
                        }

                        override fun b(value: h6) {
                            // The callback receives the tag before processTag is stored, so the
                            // caller's updateServer and the one below apply the same value.
                            callback.b(e.b.i.n.a.a(value.c()))
                            MainApplication.processTag = e.b.i.n.a.a(
                                value.c()
                            )
                            updateServer(MainApplication.processTag)
                        }
                    })
                } else {
                    callback.b(MainApplication.processTag)
                    updateServer(MainApplication.processTag)
                }
            }
        })
    }

    private fun checkVpnState(callback: b<Boolean>) {
        // True only for CONNECTED; connecting and paused states both count as false.
        n6.h(VpnStateCallback(callback))
    }

    private fun connectVpn() {
        // n6.c().b().a() picks the path: true goes straight to startSession, false goes through
        // loginToVpn, which starts the session on success.
        if (n6.c().b().a()) {
            startSession()
        } else {
            // Called with no list, so loginToVpn takes its startSession branch.
            loginToVpn()
        }
    }

    private fun resetConnectionState() {
        // A set skipStateChange absorbs exactly one call, which changes nothing; the next call
        // resets the button to idle and clears both flags.
        if (skipStateChange) {
            skipStateChange = false
            return
        }

        setConnectButtonIdle()
        BaseVpnActivity.setConnected(false)
        BaseVpnActivity.setConnecting(false)
    }

    private fun refreshVpnState() {
        // Query errors are ignored, keeping the current look. Connecting and paused states show
        // the disabled connecting button, IDLE resets, and any other state clears both flags
        // without touching the button.
        n6.h(object : b<r2> {
            override fun a(e: o) {
                // Do nothing
            }

            override fun b(vpnState: r2) {
                when (vpnState) {
                    r2.IDLE -> {
                        resetConnectionState()
                    }
                    r2.CONNECTED -> {
                        // The interstitial is considered only on the change into connected, while
                        // the flag is still false, and at most once per 300,000 ms, sharing
                        // lastCheck with onStart.
                        if (!BaseVpnActivity.isConnected()) {
                            val now = System.currentTimeMillis()
                            if (now >= lastCheck + (5 * 60 * 1000)) { // 5 minutes
                                showInterstitialIfReady()
                                lastCheck = now
                            }
                        }


                        fetchCurrentServer(object : b<String> {
                            override fun a(e: o) {
                                showError(e)
                            }

                            override fun b(value: String) {
                                runOnUiThread { updateServer(value) }
                            }
                        })
                        // Connected sets both flags true, so the isConnecting checks in
                        // openCountryPicker and onActivityResult also block while a session is up.
                        setConnectButtonConnected()
                        BaseVpnActivity.setConnected(true)
                        BaseVpnActivity.setConnecting(true)
                    }
                    r2.CONNECTING_VPN, r2.CONNECTING_CREDENTIALS, r2.CONNECTING_PERMISSIONS -> {
                        BaseVpnActivity.setConnected(false)
                        BaseVpnActivity.setConnecting(true)
                        setConnectButtonConnecting()
                    }
                    r2.PAUSED -> {
                        BaseVpnActivity.setConnected(false)
                        BaseVpnActivity.setConnecting(true)
                        setConnectButtonConnecting()
                    }
                    else -> {
                        BaseVpnActivity.setConnected(false)
                        BaseVpnActivity.setConnecting(false)
                    }
                }
            }
        })
    }

    /**
     * The idle and connected looks keep the button clickable; the connecting and disconnecting
     * looks disable it, so taps cannot start a second request until the state is refreshed.
     */
    private fun setConnectButtonIdle() {
        findViewById<AppCompatButton>(R.id.btnConnect).setTextColor(
            ContextCompat.getColor(
                this@MainActivity,
                R.color.colorWhite
            )
        )
        findViewById<AppCompatButton>(R.id.btnConnect).setText(getString(R.string.text_connect))
        findViewById<AppCompatButton>(R.id.btnConnect).setBackgroundResource(R.drawable.btn_connect_bg)
        findViewById<AppCompatButton>(R.id.btnConnect).isClickable = true
        findViewById<AppCompatButton>(R.id.btnConnect).isFocusable = true
    }

    private fun setConnectButtonConnected() {
        findViewById<AppCompatButton>(R.id.btnConnect).setTextColor(
            ContextCompat.getColor(
                this@MainActivity,
                R.color.colorWhite
            )
        )
        findViewById<AppCompatButton>(R.id.btnConnect).setText(getString(R.string.text_connected))
        findViewById<AppCompatButton>(R.id.btnConnect).setBackgroundResource(R.drawable.btn_connected_bg)
        findViewById<AppCompatButton>(R.id.btnConnect).isClickable = true
        findViewById<AppCompatButton>(R.id.btnConnect).isFocusable = true
    }

    /**
     * Uses colorPrimary text on btn_connecting_bg, the same background as the disconnecting look.
     */
    private fun setConnectButtonConnecting() {
        findViewById<AppCompatButton>(R.id.btnConnect).setTextColor(
            ContextCompat.getColor(
                this@MainActivity,
                R.color.colorPrimary
            )
        )
        findViewById<AppCompatButton>(R.id.btnConnect).setText(getString(R.string.text_connecting))
        findViewById<AppCompatButton>(R.id.btnConnect).setBackgroundResource(R.drawable.btn_connecting_bg)
        findViewById<AppCompatButton>(R.id.btnConnect).isClickable = false
        findViewById<AppCompatButton>(R.id.btnConnect).isFocusable = false
    }

    private fun setConnectButtonDisconnecting() {
        findViewById<AppCompatButton>(R.id.btnConnect).setTextColor(
            ContextCompat.getColor(
                this@MainActivity,
                R.color.colorPrimary
            )
        )
        // Only the text differs from the connecting look.
        findViewById<AppCompatButton>(R.id.btnConnect).setText(getString(R.string.text_disconnecting))
        findViewById<AppCompatButton>(R.id.btnConnect).setBackgroundResource(R.drawable.btn_connecting_bg)
        findViewById<AppCompatButton>(R.id.btnConnect).isClickable = false
        findViewById<AppCompatButton>(R.id.btnConnect).isFocusable = false
    }

    private fun loginToVpn(vipServers: ArrayList<String>? = null) {
        // Signs in with the value from com.anchorfree.partner.api.d.a.a(); on success a null
        // vipServers starts a normal session, and a list is passed on to startSessionWithServers.
        n6.c().b().f(com.anchorfree.partner.api.d.a.a(), object : b<com.anchorfree.partner.api.i.f_2> {
            override fun a(e: o) {
                refreshVpnState()
                showError(e)
            }

            override fun b(user: com.anchorfree.partner.api.i.f_2) {
                if (vipServers == null) startSession()
                else startSessionWithServers(vipServers)
            }
        })
    }


    private fun shareApp() {
        val shareBody = getString(R.string.text_share)
        val packageName = getPackageName()
        // The store link is built from this app's package name and put into text_share with
        // String.format, so the link appears only if that string has a format placeholder.
        val appURL = "https://play.google.com/store/apps/details?id=$packageName"
        val formatted = String.format(shareBody, appURL)
        val sharingIntent = Intent()
        sharingIntent.setAction(Intent.ACTION_SEND)
        sharingIntent.putExtra(Intent.EXTRA_TEXT, formatted)
        sharingIntent.setType("text/plain")
        // Sent without a chooser; the system resolves ACTION_SEND with text/plain.
        startActivity(sharingIntent)
    }

    private fun updateRateUsVisibility() {
        // Called from onStart, so a rating from an earlier visit hides ivRateUs, tvRateUs and
        // tvRateUsDesc together.
        if (sharedPrefManager.isRateBefore) {
            findViewById<ImageView>(R.id.ivRateUs).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tvRateUs)
                .setVisibility(View.GONE)
            findViewById<TextView>(R.id.tvRateUsDesc)
                .setVisibility(View.GONE)
        } else {
            findViewById<ImageView>(R.id.ivRateUs).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.tvRateUs).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.tvRateUsDesc).setVisibility(View.VISIBLE)
        }
    }
}
