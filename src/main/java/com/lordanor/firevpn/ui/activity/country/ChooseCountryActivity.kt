/*
 * Lists server countries after a leading fastest-server row and returns the picked entry to the
 * caller. On start it loads a banner into adMobViewContainer, sets up the toolbar, and then either
 * fetches countries at once or first runs an anonymous login whose success leads to the fetch.
 * Either failure swaps the progress bar for an error layout whose retry starts the same check
 * again. The countries list is shared by reference with CountryAdapter and is filled completely
 * before the RecyclerView gets its adapter. A click stores the choice in
 * MainApplication.processTag and the result Intent, or opens PurchaseActivity for a locked premium
 * row.
 */
package com.lordanor.firevpn.ui.activity.country

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import core.base.app.annotation.ActivityLayoutConfig
import app.ui.base.BaseVpnActivity
import com.anchorfree.partner.api.i.f_2
import com.anchorfree.sdk.n6
import com.vpnmaster.hotvpn.serveronline.R
import com.lordanor.firevpn.application.MainApplication
import com.lordanor.firevpn.ui.activity.purchase.PurchaseActivity
import e.b.i.m.b
import e.b.i.p.o

@ActivityLayoutConfig(layout = R.layout.activity_choose_country)
class ChooseCountryActivity : BaseVpnActivity(), CountryAdapter.OnCountryClickListener {
    /**
     * Row 0 is always the fastest-server entry with a null country, and the later rows come from
     * the fetched data. The adapter indexes this same list by position.
     */
    private val countries = mutableListOf<CountryItem>()

    override fun initContent(savedInstanceState: Bundle?) {
        val adMobViewContainer: FrameLayout = findViewById(R.id.adMobViewContainer)
        loadFacebookBanner(adMobViewContainer)

        setupToolbar()

        checkAuthentication()

        // A retry signs in again first when the anonymous login failed.
        findViewById<AppCompatTextView>(R.id.tvTryAgain).setOnClickListener {
            checkAuthentication()
        }

        firebaseAnalytics.logEvent("visit_counties_screen", Bundle())
    }

    private fun setupRecyclerView() {
        findViewById<RecyclerView>(R.id.rvCountries).apply {
            layoutManager = LinearLayoutManager(this@ChooseCountryActivity)

            val adapter = CountryAdapter(this@ChooseCountryActivity, countries)
            adapter.setOnItemClickListener(this@ChooseCountryActivity)

            this.adapter = adapter
        }
    }

    // Countries are only requested once the backend has a logged-in session
    private fun checkAuthentication() {
        // When this call returns true the fetch starts right away; otherwise loginAnonymously runs
        // and fetches only from its success callback.
        if (n6.c().b().a()) {
            fetchCountries()
        } else {
            loginAnonymously()
        }
    }

    private fun loginAnonymously() {
        val authMethod = com.anchorfree.partner.api.d.a.a()
        // The b override carries on to fetchCountries; the a override ends the flow on the error
        // layout, and a retry tap starts over.
        n6.c().b().f(authMethod, object : b<f_2> {
            override fun b(userProfile: f_2) {
                fetchCountries()
            }

            override fun a(e: o) {
                findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                findViewById<View>(R.id.layoutError).visibility = View.VISIBLE
            }
        })
    }

    private fun fetchCountries() {
        // Drop entries left over from an earlier attempt
        countries.clear()

        // Resets the views to a loading state, so a retry does not keep showing the error layout.
        findViewById<View>(R.id.layoutError).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE

        val item = CountryItem().also {
            it.country = null
            // The fastest row counts as selected when processTag holds the empty string, which
            // onItemClick stores when that row is picked. Its premium flag is false, so it is
            // never locked.
            it.selected = MainApplication.processTag == ""
            it.premium = false
            it.setEnabled(BaseVpnActivity.isPremium)
        }

        countries.add(item)

        n6.c().b()
            .d(object : b<com.anchorfree.partner.api.i.a> {
                override fun b(data: com.anchorfree.partner.api.i.a) {
                    Log.d("Countries", data.toString())
                    // Rows are built from index 1 onward, and premium is i > 5. With 8 entries,
                    // indices 1 to 5 are free and 6 and 7 are premium. A row is highlighted only
                    // when its a() value equals processTag and it is free.
                    for (i in 1 until data.a().size) {
                        CountryItem().apply {
                            country = data.a()[i]
                            premium = i > 5
                            selected =
                                MainApplication.processTag == country?.a() && !premium!!
                            setEnabled(BaseVpnActivity.isPremium)
                        }.let { item -> getCountries().add(item) }
                    }

                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE

                    // Each successful fetch builds a new adapter, so a retry replaces the old one
                    // instead of notifying it.
                    setupRecyclerView()
                }

                override fun a(e: o) {
                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    findViewById<View>(R.id.layoutError).visibility = View.VISIBLE

                }
            })
    }

    private fun setupToolbar() {
        val toolbar: Toolbar = findViewById(R.id.toolbarCountry)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.title = getString(R.string.choose_country)
        toolbar.setNavigationOnClickListener { finish() }
    }

    fun getCountries(): MutableList<CountryItem> {
        return countries
    }

    override fun onItemClick(view: View, position: Int) {
        val item = countries[position]

        // Tapping the current selection does nothing and leaves the screen open.
        if (item.selected!!) return

        // A premium row for a non-premium user opens the purchase screen. This activity stays
        // open, so the list is still there on return.
        if (item.premium!! && !BaseVpnActivity.isPremium) {
            startActivity(Intent(this, PurchaseActivity::class.java))
        } else {
            val result = Intent().apply {
                // A row with a country stores its a() value. The null-country fastest row falls to
                // the ?: branch, which runs on the Intent and stores the empty string in both
                // places.
                countries[position].country?.apply {
                    MainApplication.processTag = a()
                    putExtra("code", a())
                } ?: apply {
                    MainApplication.processTag = ""
                    putExtra("code", "")
                }
            }

            // Only this path sets RESULT_OK with the "code" extra before finishing.
            setResult(Activity.RESULT_OK, result)
            finish()
        }
    }
}
