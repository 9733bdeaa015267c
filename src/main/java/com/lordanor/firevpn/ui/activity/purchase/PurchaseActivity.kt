/*
 * Shows the subscription products stored in a Firestore collection, lets the user buy one through
 * Google Play Billing, and restores an existing subscription. initContent starts the product load,
 * which fills both products and skus. The SKUs are then queried on a ready billing client,
 * connecting first if needed, and the returned SkuDetails are kept for launchPurchase. The billing
 * client is a shared static on BaseVpnActivity and is reused whenever it reports ready. A
 * successful restore marks the user premium and restarts the app from the splash screen.
 */
package com.lordanor.firevpn.ui.activity.purchase

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import core.base.app.annotation.ActivityLayoutConfig
import app.ui.base.BaseVpnActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.vpnmaster.hotvpn.serveronline.R
import com.lordanor.firevpn.application.util.getCountryRegionFromPhone
import com.lordanor.firevpn.data.Product
import com.lordanor.firevpn.ui.activity.main.MainActivity
import com.lordanor.firevpn.ui.activity.splash.SplashActivity
import kotlinx.android.synthetic.main.activity_purchase.*

@ActivityLayoutConfig(layout = R.layout.activity_purchase)
class PurchaseActivity : BaseVpnActivity(), View.OnClickListener, PurchasesUpdatedListener,
                         ProductAdapter.ItemClickListener {

    companion object {
        private val TAG = PurchaseActivity::class.java.simpleName

        /**
         * Set in initContent and cleared in onDestroy, so isRunning reports whether an instance
         * exists between those calls.
         */
        private var running = false
        fun isRunning(): Boolean = running
    }

    private var restoreRequested = false
    // Filled from Firestore in index order and handed to ProductAdapter as the same list, so
    // adapter positions index straight into it. skus holds the same products' SKUs in the same
    // order.
    private val products = ArrayList<Product>()
    private val skus = ArrayList<String>()
    private val firestore = FirebaseFirestore.getInstance()
    // Null until querySkuDetails gets an OK reply, and launchPurchase does nothing while it is
    // null or empty.
    private var skuDetails: List<SkuDetails>? = null


    override fun initContent(bundle: Bundle?) {
        running = true

        checkRestoreIntent()
        setupToolbar()
        setupClickListeners()
        loadPurchases()

        // skus is filled only by the Firestore callback, so loadPurchases runs this query again
        // once the documents arrive.
        if (BaseVpnActivity.billingClient == null || !BaseVpnActivity.billingClient!!.isReady) {
            connectBillingClient()
        }
        else {
            querySkuDetails()
        }

        val purchaseScreen = Bundle().apply {
            putString("gms_available", isGmsAvailable().toString())
            putString("country", getCountryRegionFromPhone())
        }
        firebaseAnalytics.logEvent("visit_purchase_screen", purchaseScreen)
    }


    private fun checkRestoreIntent() {
        // An intent carrying the "bundle_restore" extra starts a restore at once, just as tapping
        // btnRestore does.
        restoreRequested = intent.hasExtra("bundle_restore")

        if (restoreRequested) {
            restorePurchases()
        }
    }


    private fun loadPurchases() {
        progressLayout.visibility = View.VISIBLE
        // The index field sets the order of the product rows.
        firestore.collection("purchases")
            .orderBy("index", Query.Direction.ASCENDING)
            .get()
            .addOnCompleteListener(object : OnCompleteListener<QuerySnapshot> {
                override fun onComplete(task: Task<QuerySnapshot>) {
                    if (task.isSuccessful) {
                        for (document in task.result!!) {
                            Log.d(TAG, document.c() + " => " + document.a())
                            // Each document maps onto Product, and its sku is recorded so the
                            // billing query covers exactly the listed products.
                            val product = document.toObject(Product::class.java)
                            products.add(product)
                            skus.add(product.sku)
                        }
                        // Now that skus is filled, the details are requested. If the client is not
                        // ready, connectBillingClient queries them after setup succeeds.
                        if (BaseVpnActivity.billingClient != null && BaseVpnActivity.billingClient!!.isReady) {
                            querySkuDetails()
                        }
                        else {
                            connectBillingClient()
                        }
                        progressLayout.visibility = View.GONE
                        btnRestore.visibility = View.VISIBLE
                        lnBenefits.visibility = View.VISIBLE
                        setupRecyclerView()
                    }
                    else {
                        // Uses the no-network text when Firestore gives no exception message.
                        // Tapping this text retries only the billing connection, not this load.
                        showError(task.exception?.message ?: getString(R.string.text_no_network_found_))
                        Log.d(TAG, "Error getting documents.", task.exception)
                    }
                }
            })
    }


    private fun setupRecyclerView() {
        rvProducts.layoutManager = LinearLayoutManager(this)
        val adapter = ProductAdapter(this, products)
        adapter.setClickListener(this)
        rvProducts.adapter = adapter
    }


    private fun isGmsAvailable(): Boolean {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS
    }


    private fun restorePurchases() {
        loadingDialog.show()
        // queryPurchases returns its result directly rather than through a callback, and only
        // subscription purchases are asked for.
        BaseVpnActivity.billingClient
            ?.queryPurchases(BillingClient.SkuType.SUBS)
            ?.let { purchasesResult ->
                if (isDestroyed || isFinishing) {
                    // let is inline, so this return leaves restorePurchases itself.
                    return
                }
                val responseCode = purchasesResult.billingResult
                val result: List<Purchase>? = purchasesResult.purchasesList
                Log.d(TAG, "responseCode: $responseCode, result: $result")

                if (responseCode.responseCode == BillingClient.BillingResponseCode.OK && result != null) {
                    var purchaseExists = false

                    // A purchase counts only if it is currently owned and its SKU belongs to one of the listed products
                    loop@ for (purchase in result) {
                        // Pending or unspecified purchases are skipped, so a subscription still
                        // awaiting payment does not unlock premium.
                        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                            continue
                        }
                        for (product in products) {
                            // A purchase can carry several SKUs, and one match with any loaded
                            // product is enough. The labelled break ends both loops. Because
                            // products comes from Firestore, a restore that runs before that load
                            // finishes finds no match.
                            if (product.sku in purchase.skus) {
                                purchaseExists = true
                                break@loop
                            }
                        }
                    }

                    if (purchaseExists) {
                        loadingDialog.dismiss()
                        // The VIP flag is set in preferences and in the static isPremium.
                        // finishAffinity then closes this activity and those below it, so the app
                        // starts again from SplashActivity.
                        sharedPrefManager.setVipUpdate(true)
                        BaseVpnActivity.isPremium = true
                        startActivity(Intent(this@PurchaseActivity, SplashActivity::class.java))
                        finishAffinity()
                    }
                    else {
                        Toast.makeText(this@PurchaseActivity, getString(R.string.text_no_purchase), Toast.LENGTH_LONG).show()
                        loadingDialog.dismiss()
                    }
                }
                else if (!isDestroyed && !isFinishing) {
                    Toast.makeText(this@PurchaseActivity, getString(R.string.text_no_purchase), Toast.LENGTH_LONG).show()
                    loadingDialog.dismiss()
                }
            }
    }


    private fun setupClickListeners() {
        btnRestore.setOnClickListener(this)
        tvErrorMessage.setOnClickListener(this)
    }


    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setTitle(R.string.text_purchase_vip)
        toolbar.setNavigationOnClickListener { finish() }
    }


    override fun onClick(view: View?) {
        val id = view?.id

        when {
            id == btnRestore.id     -> restorePurchases()
            id == tvErrorMessage.id -> connectBillingClient()
        }
    }


    private fun connectBillingClient() {
        // A ready client is reused and only the SKU query runs. Otherwise a new client replaces
        // the shared one, with this activity registered for purchase updates, and the query runs
        // once setup reports OK.
        if (BaseVpnActivity.billingClient != null && BaseVpnActivity.billingClient!!.isReady) {
            querySkuDetails()
            return
        }

        BaseVpnActivity.billingClient =
            BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build()
        BaseVpnActivity.billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResponseCode: BillingResult) {
                if (billingResponseCode.responseCode == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails()
                    Log.d(TAG, "Connection OK")
                }
                else {
                    // A failed setup is only logged, and skuDetails keeps its previous value.
                    Log.d(TAG, "Connection $billingResponseCode")
                }
            }

            override fun onBillingServiceDisconnected() {
                Log.d(TAG, "Connection DISCONNECTED")
            }
        })
    }

    override fun onItemClick(view: View, position: Int) {
        val product = products[position]
        launchPurchase(product.sku)
    }

    private fun showError(message: String) {
        tvErrorMessage.text = message
        layoutError.visibility = View.VISIBLE
        progressLayout.visibility = View.GONE
    }



    private fun launchPurchase(sku: String) {

        // Taps made before querySkuDetails has stored at least one SkuDetails are ignored.
        if (skuDetails.isNullOrEmpty()) {
            return
        }

        val purchaseScreen = Bundle().apply {
            putString("gms_available", isGmsAvailable().toString())
            putString("country", getCountryRegionFromPhone())
            putString("sku", sku)
        }
        firebaseAnalytics.logEvent("try_to_purchase", purchaseScreen)

        // If the shared client has lost its connection, a new one is started and this tap is
        // dropped, so the user has to tap again once it connects.
        if (BaseVpnActivity.billingClient == null || !BaseVpnActivity.billingClient!!.isReady) {
            connectBillingWithListener()
            return
        }

        if (skuDetails == null) {
            connectBillingWithListener()
            return
        }

        val purchaseParams = BillingFlowParams
            .newBuilder()
            .setSkuDetails(skuDetails?.find { it.sku == sku }!!)
            .build()
        val result = BaseVpnActivity.billingClient?.launchBillingFlow(this, purchaseParams)

        // An OK result only means the Play purchase screen opened. The outcome of the purchase
        // arrives later through the PurchasesUpdatedListener.
        result?.let {
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "Success: $result")
                return
            }
        }

        Log.d(TAG, "Failed: $result")
    }


    private fun connectBillingWithListener() {
        // Unlike connectBillingClient, a successful setup here does not query SKU details again,
        // so skuDetails keeps whatever an earlier query stored.
        val client = BillingClient.newBuilder(this)
            .enablePendingPurchases()
            .setListener(this)
            .build()
        BaseVpnActivity.billingClient = client

        BaseVpnActivity.billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResponseCode: BillingResult) {
                if (billingResponseCode.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "Connection OK")
                }
                else {
                    Log.d(TAG, "Connection $billingResponseCode")
                }
            }

            override fun onBillingServiceDisconnected() {
                Log.d(TAG, "Connection DISCONNECTED")
            }
        })
    }



    private fun querySkuDetails() {

        Log.d(TAG, "skuList: $skus")

        // With no ready client this returns without querying. connectBillingClient calls it again
        // once setup succeeds.
        if (BaseVpnActivity.billingClient == null || !BaseVpnActivity.billingClient!!.isReady) {
            println("Billing Client not ready")
            return
        }

        BaseVpnActivity.billingClient?.querySkuDetailsAsync(
            SkuDetailsParams.newBuilder()
                .setSkusList(skus)
                .setType(BillingClient.SkuType.SUBS)
                .build(),
            object : SkuDetailsResponseListener {
                override fun onSkuDetailsResponse(responseCode: BillingResult, skuDetailsList: List<SkuDetails>?) {
                    if (responseCode.responseCode == BillingClient.BillingResponseCode.OK) {
                        Log.d(TAG, "querySkuDetailsAsync responseCode: $responseCode")
                        Log.d(TAG, "skuDetailsList: $skuDetailsList")
                        // A later OK reply replaces the earlier list.
                        skuDetails = skuDetailsList
                    }
                    else {
                        Log.d(TAG, "Can't querySkuDetailsAsync: $responseCode")
                    }
                }
            }
        )
    }


    override fun onBackPressed() {
        // When no MainActivity is alive, back opens one instead of closing the only screen.
        if (MainActivity.isRunning) {
            super.onBackPressed()
        }
        else {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }


    override fun onDestroy() {
        super.onDestroy()

        running = false
    }
}
