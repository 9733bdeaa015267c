/*
 * Shows a contact screen with a toolbar whose back arrow closes the activity, and a block of HTML
 * text chosen by the app locale and rendered into a TextView. initContent sets up the toolbar
 * first and then the text, and the two steps share no state.
 */
package com.lordanor.firevpn.ui.activity.contact

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.locale.LocaleHelper
import core.base.app.annotation.ActivityLayoutConfig
import app.ui.base.BaseVpnActivity
import com.vpnmaster.hotvpn.serveronline.R

@ActivityLayoutConfig(layout = R.layout.activity_contact_us)
class ContactUsActivity : BaseVpnActivity() {
    override fun initContent(savedInstanceState: Bundle?) {
        setupToolbar()

        setupContactText()
    }

    private fun setupContactText() {
        // Only the language part of the locale is compared, so Arabic with any region still
        // matches "ar".
        val language = LocaleHelper.getLocale(this).language
        // Only Arabic gets the Arabic text. Every other language falls back to English.
        val text = if (language == "ar") {
            "</p>" +
                    " <h1> <strong> اتصل بنا </ strong> </h1> " +
                    "<p> " +
                    "\nإذا كان لديك أي أسئلة أو مشكلة في التطبيق أو ملاحظات أو اقتراحات حول \n" +
                    "\u00a0التطبيق ، لا تتردد في الاتصال \n" +
                    "  على support@mail.example"
        } else {
            "                  </p> <h1><strong>Contact Us</strong></h1> " +
                    "<p>\n                    " +
                    "If you have any questions, problem in the app, feedback or suggestions about\n                  " +
                    "  the app, do not hesitate to contact\n                    us at support@mail.example"
        }

        // The two-argument fromHtml with legacy mode exists from API 24 on, and older versions
        // only have the one-argument form, so the branch covers both. The newlines in the strings
        // count as plain whitespace to the HTML parser, so line breaks come only from the h1 and p
        // tags.
        val message: Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        else
            Html.fromHtml(text)

        val tv = findViewById<TextView>(R.id.tvContactUs)
        tv.text = message
    }

    private fun setupToolbar() {
        val toolbar: Toolbar = findViewById(R.id.toolbarContactUs)
        setSupportActionBar(toolbar)
        // The !! relies on setSupportActionBar having just installed the toolbar; together the two
        // flags show the up arrow.
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.title = getString(R.string.text_contact_us)
        // The up arrow just finishes the activity and sets no result, returning to whatever
        // launched it.
        toolbar.setNavigationOnClickListener { finish() }
    }
}
