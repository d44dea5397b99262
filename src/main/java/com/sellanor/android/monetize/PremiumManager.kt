/*
 * Keeps a premium flag in preferences and updates it from Play Billing. On init the stored flag is
 * loaded; once billing connects, active subscriptions are queried and the flag is set from them. A
 * purchase reconnects, fetches the VIP SKU details, then launches the billing flow for the
 * activity held in mPurchaseActivity, and the result arrives in onPurchasesUpdated. Each change to
 * the flag is saved and passed to VpnTimeManager so its countdown starts or stops.
 */
package com.sellanor.android.monetize

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.fenlavik.tracker.FenlavikTracker
import com.sellanor.analytic.AnalyticManager
import com.sellanor.android.R
import com.sellanor.android.databinding.DialogVipBinding
import com.sellanor.android.monetize.time.VpnTimeManager
import timber.log.Timber

/**
 * Premium subscription through Play billing: no ads, paid servers, unlimited time. Premium follows
 * Play's subscriptions when billing connects at start; otherwise the stored state stays.
 */
object PremiumManager : PurchasesUpdatedListener, SkuDetailsResponseListener, PurchasesResponseListener {

    /**
     * Product id that both the details query and purchase filtering match.
     */
    const val SKU_VIP = "vip_subscription"
    private const val PREF_PREMIUM = "isPremium"

    private lateinit var mPref: SharedPreferences
    private var mClient: BillingClient? = null
    private var mSkuDetails: SkuDetails? = null
    /**
     * Activity waiting for SKU details during a purchase. It is cleared when the details arrive or
     * the purchase fails, so a details response with no waiting purchase only caches the SKU.
     */
    private var mPurchaseActivity: Activity? = null
    private var mPremium = false

    /**
     * Must run before any purchase or billing callback, since setPremium writes to mPref and mPref
     * is set only here.
     */
    fun init(context: Context) {
        mPref = context.getSharedPreferences("premium", Context.MODE_PRIVATE)
        mPremium = mPref.getBoolean(PREF_PREMIUM, false)
        mSkuDetails = null
        mPurchaseActivity = null
        val client = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build()
        mClient = client
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode == BillingResponseCode.OK) client.queryPurchasesAsync(BillingClient.SkuType.SUBS, this@PremiumManager)
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    fun isPremium() = mPremium

    fun showVipDialog(activity: Activity) {
        val b = DialogVipBinding.inflate(activity.layoutInflater)
        val dialog = AlertDialog.Builder(activity).setView(b.root).show()
        b.btnCancel.setOnClickListener { dialog.dismiss() }
        b.tvVipVpn.setOnClickListener { dialog.dismiss(); startPurchase(activity) }
    }

    fun startPurchase(activity: Activity) {
        AnalyticManager.logEvent("premium_purchase_started")
        // Without init there is no client, and the user gets the not-available toast.
        val client = mClient ?: return notAvailable(activity)
        mPurchaseActivity = activity
        // The connection is started again for each purchase; the SKU details response then
        // continues the flow.
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode != BillingResponseCode.OK) return notAvailable(activity)
                val params = SkuDetailsParams.newBuilder().setSkusList(listOf(SKU_VIP)).setType(BillingClient.SkuType.SUBS).build()
                client.querySkuDetailsAsync(params, this@PremiumManager)
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    override fun onSkuDetailsResponse(result: BillingResult, list: MutableList<SkuDetails>?) {
        val activity = mPurchaseActivity
        mPurchaseActivity = null
        // A response without the VIP SKU keeps earlier cached details, but these are used only
        // when the response code is OK.
        mSkuDetails = list?.firstOrNull { it.sku == SKU_VIP } ?: mSkuDetails
        val details = mSkuDetails
        if (activity == null) return
        if (result.responseCode != BillingResponseCode.OK || details == null) return notAvailable(activity)
        mClient?.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build())
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        Timber.i("Purchases updated: %d", result.responseCode)
        if (result.responseCode != BillingResponseCode.OK) return
        // Premium is granted only for an OK result holding a purchased VIP subscription; a cancel
        // or other update leaves the flag as it is.
        if (takeVip(purchases)) {
            setPremium(true)
            AnalyticManager.logEvent("premium_purchased")
        }
    }

    /** The user's subscriptions as Play has them: premium while a VIP one is active. */
    override fun onQueryPurchasesResponse(result: BillingResult, purchases: List<Purchase>) {
        if (result.responseCode == BillingResponseCode.OK) setPremium(takeVip(purchases))
    }

    /** Acknowledges and registers the purchased VIP subscriptions not yet acknowledged; true when there is one. */
    private fun takeVip(purchases: List<Purchase>?): Boolean {
        // Purchases in a pending state are not counted.
        val vip = purchases.orEmpty().filter { it.purchaseState == Purchase.PurchaseState.PURCHASED && SKU_VIP in it.skus }
        vip.filter { !it.isAcknowledged }.forEach { purchase ->
            mSkuDetails?.let { FenlavikTracker.getInstance().registerPurchase(purchase, it) }
            val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            // Acknowledgement is asynchronous and its result is only logged; premium is granted
            // either way.
            mClient?.acknowledgePurchase(params) { Timber.i("Purchase acknowledged: %d", it.responseCode) }
        }
        return vip.isNotEmpty()
    }

    private fun setPremium(premium: Boolean) {
        mPremium = premium
        mPref.edit().putBoolean(PREF_PREMIUM, premium).apply()
        // VpnTimeManager rechecks counting and republishes the free time through isPremium, so
        // mPremium must be set before this call.
        VpnTimeManager.onPremiumChanged()
    }

    private fun notAvailable(activity: Activity) {
        mPurchaseActivity = null
        // Posted through runOnUiThread so the toast shows whichever thread calls this.
        activity.runOnUiThread { Toast.makeText(activity, R.string.extend_premiumNotAvailable, Toast.LENGTH_LONG).show() }
    }
}
