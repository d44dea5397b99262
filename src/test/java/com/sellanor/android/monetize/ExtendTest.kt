/*
 * Tests adding VPN time and premium. Rewarded ads are watched from the home extend screen and from
 * ExtendVpnActivity; one test declines an ad and one presses the premium buttons. PremiumManager's
 * Play Billing callbacks are fed directly with hand-built BillingResult, Purchase and SkuDetails.
 * setUp sets seven minutes per ad and one minute of starting time, so the expected totals follow:
 * 1 + 7 = 8 minutes, and 1 + 3 × 7 = 22. Each idle moves 1.5 s of simulated time, and the ad
 * confirm dialog is off unless a test turns it back on.
 */
package com.sellanor.android.monetize

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.fenlavik.android.AdManager
import com.fenlavik.tracker.FenlavikTracker
import com.sellanor.android.ConfigManager
import com.sellanor.android.MainActivity
import com.sellanor.android.R
import com.sellanor.android.TestVpnApplication
import com.sellanor.android.backend.VpnConnectionManager
import com.sellanor.android.home.VpnListBSDialogFragment
import com.sellanor.android.monetize.time.VpnTimeManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp") // room for every server row, also those HomeTest adds
class ExtendTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Seven minutes per watched ad, in milliseconds.
     */
    private val perAd = TimeUnit.MINUTES.toMillis(7)
    /**
     * One minute of free time at the start of each test.
     */
    private val start = TimeUnit.MINUTES.toMillis(1)

    @Before
    fun setUp() {
        ConfigManager.timePerAdMillis = perAd
        VpnTimeManager.setFreeTime(start)
    }

    /**
     * 1.5 s of simulated time per call, enough for the ad flow steps each click starts.
     */
    private fun idle() = ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)

    private fun startMain(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Turned off once MainActivity is up, so rewarded ads finish without a confirm dialog.
        AdManager.getConfig().showRewardedApproveDialog = false
        idle()
        return main
    }

    private fun click(a: Activity, id: Int) {
        a.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Checks first, then idles and sleeps 50 ms, up to 100 times. The last assertTrue gives one
     * more check and fails with an assertion.
     */
    private fun waitUntil(cond: () -> Boolean) {
        for (i in 0 until 100) {
            if (cond()) return
            idle()
            Thread.sleep(50)
        }
        assertTrue(cond())
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun threeAdsFromHomeThenAddMore() {
        val main = startMain()
        click(main, R.id.iv_addTime)
        // One minute of starting time shows as "01:00".
        assertEquals("01:00", text(main, R.id.tv_leftTime))
        click(main, R.id.btn_3ads)
        // The first of the three ads has already been counted: 1 min + 7 min.
        assertEquals("1 of 3", text(main, R.id.tv_watchedAds))
        assertEquals(start + perAd, VpnTimeManager.getFreeTime())
        click(main, R.id.bt_nextAd)
        click(main, R.id.bt_nextAd)
        assertEquals("3 of 3", text(main, R.id.tv_watchedAds))
        // Three ads at 7 min each make "+21:00", for a total of 22 min.
        assertEquals("+21:00", text(main, R.id.tv_timeAdd))
        assertEquals(start + 3 * perAd, VpnTimeManager.getFreeTime())
        val done = ShadowDialog.getLatestDialog()
        assertEquals("21:00 of VPN time added", done.findViewById<TextView>(R.id.tv_addedHoursTitle).text.toString())
        // "Add more time" returns to the extend screen, where the label now reads 22:00.
        done.findViewById<View>(R.id.btn_addMoreTime).performClick()
        idle()
        assertEquals("22:00", text(main, R.id.tv_leftTime))
        click(main, R.id.iv_close)
        // Close goes back to home in the main nav graph.
        assertEquals(R.id.home_dest, main.findNavController(R.id.nav_host_fragment).currentDestination?.id)
    }

    @Test
    fun oneAdInExtendActivityThenUseVpn() {
        startMain()
        // ExtendVpnActivity is built from its own start intent, next to a running MainActivity.
        val act = Robolectric.buildActivity(ExtendVpnActivity::class.java, ExtendVpnActivity.getStartIntent(app)).setup().get()
        click(act, R.id.btn_1ad)
        assertEquals(start + perAd, VpnTimeManager.getFreeTime())
        // After the single-ad choice there is no next ad to offer.
        assertEquals(View.GONE, act.findViewById<View>(R.id.bt_nextAd).visibility)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_useVpn).performClick()
        assertTrue(act.isFinishing)
    }

    @Test
    fun cancelledAdAddsNothing() {
        val main = startMain()
        // With the confirm dialog back on, the negative button declines the ad.
        AdManager.getConfig().showRewardedApproveDialog = true
        click(main, R.id.iv_addTime)
        click(main, R.id.btn_1ad)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        // Nothing is added: time stays one minute, and the toast says so.
        assertEquals(start, VpnTimeManager.getFreeTime())
        assertEquals(app.getString(R.string.extend_notAdded), ShadowToast.getTextOfLatestToast())
        assertEquals("01:00", text(main, R.id.tv_leftTime))
    }

    @Test
    fun goPremiumAnswersUnpaid() {
        val main = startMain()
        click(main, R.id.iv_addTime)
        click(main, R.id.btn_3ads)
        click(main, R.id.btn_goPremium)
        assertEquals(app.getString(R.string.extend_premiumNotAvailable), ShadowToast.getTextOfLatestToast())
        // Clears the toast, so the next check sees only the VIP dialog's toast.
        ShadowToast.reset()
        PremiumManager.showVipDialog(main)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_vipVpn).performClick()
        idle()
        assertEquals(app.getString(R.string.extend_premiumNotAvailable), ShadowToast.getTextOfLatestToast())
        assertFalse(PremiumManager.isPremium())
        // Neither path grants premium, so ads stay allowed.
        assertTrue(AdManager.isAdsAllowed())
    }

    /**
     * BillingResult carrying only a response code.
     */
    private fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()

    /**
     * Builds a Purchase from JSON with the given state, token and product, plus a fixed signature.
     * trimMargin strips the | that starts the continuation line.
     */
    private fun purchase(state: Int, token: String, product: String = PremiumManager.SKU_VIP) = Purchase(
        """{"orderId":"GPA.$token","packageName":"com.sellanor.android","productId":"$product",
        |"purchaseTime":1700000000000,"purchaseState":$state,"purchaseToken":"$token","acknowledged":false}""".trimMargin(), "sig"
    )

    @Test
    fun deliveredPurchaseMakesPremiumOpensPaidServersAndReachesTracker() {
        val main = startMain()
        // the install guid is known, so the purchase is sent at once
        waitUntil { FenlavikTracker.getInstance().installGuid != null }
        // Neither the cancelled response nor the purchase with state 4 grants premium.
        assertFalse(PremiumManager.isPremium())
        PremiumManager.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), mutableListOf(purchase(0, "cancelled")))
        PremiumManager.onPurchasesUpdated(result(BillingResponseCode.OK), mutableListOf(purchase(4, "pending")))
        assertFalse(PremiumManager.isPremium())
        assertTrue(AdManager.isAdsAllowed())

        // "$4.99" stays literal in the raw string, because $ followed by a digit starts no
        // template.
        val sku = """{"productId":"${PremiumManager.SKU_VIP}","type":"subs","price":"$4.99","price_amount_micros":4990000,
            |"price_currency_code":"USD","title":"VIP","description":"VIP"}""".trimMargin()
        // Sku details are loaded before the matching purchase arrives.
        PremiumManager.onSkuDetailsResponse(result(BillingResponseCode.OK), mutableListOf(SkuDetails(sku)))
        // A state-0 SKU_VIP purchase with an OK result grants premium and stops ads.
        PremiumManager.onPurchasesUpdated(result(BillingResponseCode.OK), mutableListOf(purchase(0, "tok-vip")))
        assertTrue(PremiumManager.isPremium())
        assertFalse(AdManager.isAdsAllowed())
        // A second init keeps premium.
        PremiumManager.init(app)
        assertTrue(PremiumManager.isPremium())
        // The test backend records the purchase, found by its token.
        waitUntil { TestVpnApplication.backend.purchases.any { it.getJSONObject("purchase").getString("purchaseToken") == "tok-vip" } }

        click(main, R.id.ll_countryButton)
        val home = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments[0]
        val sheet = home.childFragmentManager.findFragmentByTag(VpnListBSDialogFragment.fragmentTag) as DialogFragment
        val rv = sheet.dialog!!.findViewById<RecyclerView>(R.id.rv_vpnList)
        // The paid "United States" row comes from the backend's own list, not from the servers
        // HomeTest adds. Premium lets the tap select it.
        val paid = { (0 until rv.childCount).map(rv::getChildAt).firstOrNull { it.findViewById<TextView>(R.id.tv_county)?.text == "United States" } }
        waitUntil { paid() != null }
        paid()!!.performClick()
        waitUntil { VpnConnectionManager.getCurrentVpnInfo()?.countryName == "United States" }
    }

    @Test
    fun premiumConnectsAtZeroAndStaysConnectedUntilPlayHasNoSubscription() {
        val main = startMain()
        // A state-0 purchase of another product does not grant premium; only SKU_VIP does.
        PremiumManager.onPurchasesUpdated(result(BillingResponseCode.OK), mutableListOf(purchase(0, "tok-coins", "coins")))
        assertFalse(PremiumManager.isPremium())
        PremiumManager.onPurchasesUpdated(result(BillingResponseCode.OK), mutableListOf(purchase(0, "tok-vip")))
        VpnTimeManager.setFreeTime(0)
        // While premium, zero free time shows "∞".
        assertEquals("∞", text(main, R.id.tv_leftTime))
        waitUntil { VpnConnectionManager.getCurrentVpnInfo()?.gateway != null }
        click(main, R.id.bt_connect)
        waitUntil { VpnConnectionManager.getState() == VpnConnectionManager.State.CONNECTED }
        idle()
        // After an extra idle the connection still holds at zero time.
        assertEquals(VpnConnectionManager.State.CONNECTED, VpnConnectionManager.getState())

        // An OK query with no purchases removes premium, and the next idle disables the
        // connection.
        PremiumManager.onQueryPurchasesResponse(result(BillingResponseCode.OK), mutableListOf())
        assertFalse(PremiumManager.isPremium())
        idle()
        assertEquals(VpnConnectionManager.State.DISABLED, VpnConnectionManager.getState())
    }
}
