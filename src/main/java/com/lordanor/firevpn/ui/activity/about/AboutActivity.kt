/*
 * Displays a fixed about screen made of a toolbar with an up button and a text view filled from
 * hard-coded HTML. The ActivityLayoutConfig annotation names the layout, and getLayoutRes reads it
 * and throws if it is absent. initContent wires the toolbar first and then sets the text. Both
 * steps look views up by id, so they rely on that layout already being in place.
 */
package com.lordanor.firevpn.ui.activity.about

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import com.vpnmaster.hotvpn.serveronline.R
import core.base.app.annotation.ActivityLayoutConfig
import app.ui.base.BaseVpnActivity

/**
 * Removing this annotation makes getLayoutRes throw IllegalStateException.
 */
@ActivityLayoutConfig(layout = R.layout.activity_about)
class AboutActivity : BaseVpnActivity() {


    /**
     * savedInstanceState is unused because every view is rebuilt from constants and resources.
     */
    override fun initContent(savedInstanceState: Bundle?) {
        setupToolbar()
        setAboutText()
    }


    /**
     * Show the about text in the view
     */
    private fun setAboutText() {
        // Html.fromHtml with a mode flag exists only from API 24 (N), so older devices use the
        // single-argument form. Both branches carry the same markup, so any edit to the text has
        // to be made in both.
        val aboutText: Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY separates block elements such as h2 and p with blank lines.
            Html.fromHtml(
                "  <html>\n" +
                        "    <body>\n" +
                        "    <h2>HOT VPN - Free VPN Proxy - High VPN Speed</h2> <p>\n" +
                        "                  Latest version of HOT VPN is 1.1.5(19), it is 100% free VPN! High VPN speed! The best unlimited free VPN clients for android. HOT VPN – Free VPN proxy, connect as a hare to unblock sites, WiFi hotspot secure and protect privacy.\n" +
                        "Fastest - Connect successfully as a rocket with high and super fast VPN speed.\n" +
                        "Easiest - One tap to connect to VPN proxy server and enjoy with super fast VPN.\n" +
                        "Most Stable - Have lots of free cloud proxy server to provide better VPN service.\n" +
                        "                  </p> <p>\n" +
                        "                <strong>By using HOT VPN: </strong>\n" +
                        " You will enjoy:\n" +
                        "- Free VPN, Unlimited bandwidth and unlimited free trial time.\n" +
                        "- Easy to use, one click to connecting VPN.\n" +
                        "- Protect your privacy, keep you safe from 3rd party tracking\n" +
                        "- Unblock geographically restricted websites\n" +
                        "- No registration required, no settings required\n" +
                        "- No speed limitation, no bandwidth limitation\n" +
                        "- One-click to connecting VPN\n" +
                        "- No root access needed\n" +
                        "- Encrypts your internet traffic\n" +
                        "- Top server speed & reliability\n" +
                        "- Using most secure VPN solution\n" +
                        "- Secure VPN connection\n" +
                        "    </body>\n" +
                        "    </html>", Html.FROM_HTML_MODE_LEGACY
            )
        } else {
            // The parser treats line breaks inside the markup as spaces, so only tags such as h2
            // and p start new lines.
            Html.fromHtml("  <html>\n" +
                    "    <body>\n" +
                    "    <h2>HOT VPN - Free VPN Proxy - High VPN Speed</h2> <p>\n" +
                    "                  Latest version of HOT VPN is 1.1.5(19), it is 100% free VPN! High VPN speed! The best unlimited free VPN clients for android. HOT VPN – Free VPN proxy, connect as a hare to unblock sites, WiFi hotspot secure and protect privacy.\n" +
                    "Fastest - Connect successfully as a rocket with high and super fast VPN speed.\n" +
                    "Easiest - One tap to connect to VPN proxy server and enjoy with super fast VPN.\n" +
                    "Most Stable - Have lots of free cloud proxy server to provide better VPN service.\n" +
                    "                  </p> <p>\n" +
                    "                <strong>By using HOT VPN: </strong>\n" +
                    " You will enjoy:\n" +
                    "- Free VPN, Unlimited bandwidth and unlimited free trial time.\n" +
                    "- Easy to use, one click to connecting VPN.\n" +
                    "- Protect your privacy, keep you safe from 3rd party tracking\n" +
                    "- Unblock geographically restricted websites\n" +
                    "- No registration required, no settings required\n" +
                    "- No speed limitation, no bandwidth limitation\n" +
                    "- One-click to connecting VPN\n" +
                    "- No root access needed\n" +
                    "- Encrypts your internet traffic\n" +
                    "- Top server speed & reliability\n" +
                    "- Using most secure VPN solution\n" +
                    "- Secure VPN connection\n" +
                    "    </body>\n" +
                    "    </html>")
        }
        // The Spanned keeps the parsed styling, such as the bold strong span, when it is set as
        // the view's text.
        findViewById<AppCompatTextView>(R.id.tvAbout).text = aboutText
    }

    private fun setupToolbar() {
        // The toolbar must be installed as the action bar first, since supportActionBar is null
        // until then and the !! calls below would throw.
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The title comes from a string resource, so it follows the resources selected for the
        // current locale.
        findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.text_about_us)
        // Tapping the up arrow finishes this activity directly instead of using parent-activity
        // navigation, which returns to whatever screen lies below it in the back stack.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
    }

}
