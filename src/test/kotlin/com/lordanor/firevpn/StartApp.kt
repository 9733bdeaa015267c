package com.lordanor.firevpn

import android.view.View
import android.widget.TextView
import com.vpnmaster.hotvpn.serveronline.R
import org.junit.Test

/**
 * The start command (README): launches the app in its host as the launcher would, follows the splash
 * into the main screen and prints what that screen shows. Not part of the test run.
 */
class StartApp : AppTest() {
    @Test
    fun start() {
        val main = launchToMain()
        fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
        val drawer = listOf(R.id.tvBuyVip, R.id.tvAbout, R.id.tvContactUs, R.id.tvShare, R.id.tvPrivacy,
            R.id.tvLanguages, R.id.tvRateUs, R.id.tvFacebook)
            .filter { main.findViewById<View>(it).visibility == View.VISIBLE }.map(::text)
        fun ads(id: Int) = main.ads(id).map { it.javaClass.name }
        println(
            """
            |== ${main.supportActionBar?.title} : ${main.javaClass.simpleName} ==
            |Connect button : ${text(R.id.btnConnect)}
            |Server shown   : ${text(R.id.tvCountryName)}
            |Drawer         : version ${text(R.id.tvAppVersion)}; ${drawer.joinToString(", ")}
            |Ads            : banner ${ads(R.id.adContainer)}, rectangle ${ads(R.id.adRectangle)}, interstitials shown ${com.facebook.ads.StandIn.interstitialsShown}
            |Countries      : ${com.anchorfree.sdk.StandIn.countries.joinToString(" ")} (stand-in server)
            """.trimMargin()
        )
    }
}
