/*
 * Robolectric tests that launch MainActivity and check how AdManager caches, refreshes and shows
 * banner, interstitial and rewarded ads, and how it reacts to disallowed ads, premium users, debug
 * stubs and network errors. Each test begins with start() and moves the clock with idle(ms) rather
 * than waiting. Outcomes come from two places: app log lines caught by the LogTree listener set in
 * setUp and counted by n(), and messages under the AppLovinStandIn tag read by standIn(). Many
 * counts are compared with a value taken after start, since startup logs events too. Where a tap
 * or failure must land at a set moment, tests reach private fields by reflection.
 */
package com.fenlavik.android

import android.app.Application
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Message
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.FullscreenAd
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.MediationDebuggerActivity
import com.fenlavik.android.AdAdapterInterface.AdType.BANNER
import com.fenlavik.android.AdAdapterInterface.AdType.INTERSTITIAL
import com.fenlavik.android.AdAdapterInterface.AdType.REWARDED_VIDEO
import com.sellanor.android.ConfigManager
import com.sellanor.android.MainActivity
import com.sellanor.android.R
import com.sellanor.android.monetize.PremiumManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import timber.log.Timber
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

@RunWith(AndroidJUnit4::class)
class AdsTest {
    /**
     * The application context, used to reach the AppLovinSdk instance and the activities the app
     * starts.
     */
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Every line passed to the listener; copy-on-write, so n() counts over a snapshot even if a
     * line is appended while it iterates.
     */
    private val logs = CopyOnWriteArrayList<String>()
    /**
     * Set by start(); menu() and the lifecycle steps in tests need start() to have run first.
     */
    private lateinit var ctl: ActivityController<MainActivity>

    @Before
    fun setUp() {
        // TestVpnApplication has reset AdManager as a new process would.
        LogTree.setLogListener(object : LogTree.LogListener {
            override fun onLog(text: String) {
                logs += text
            }
        })
    }

    /**
     * setup() runs the activity through create, start and resume, and the idle() after it runs the
     * tasks posted during startup, so tests can assert on cached ads straight away.
     */
    private fun start(): MainActivity {
        ctl = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return ctl.get()
    }

    /**
     * Advances the main looper's clock by ms and runs every task due by then; with 0 it runs only
     * what is already due.
     */
    private fun idle(ms: Long = 0) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)
    /**
     * Calls the activity's menu handler directly with an item of the given id, so no options menu
     * has to be inflated or opened.
     */
    private fun menu(id: Int) = ctl.get().onOptionsItemSelected(RoboMenuItem(id))

    // Ad events as the app's own events listener writes them to the app log.
    private fun n(e: AdEvent) = logs.count { it == "event: ad_" + e.name.lowercase() }
    /**
     * Messages logged under the AppLovinStandIn tag, oldest first; tests match a request's
     * placement and customData in them.
     */
    private fun standIn() = ShadowLog.getLogsForTag("AppLovinStandIn").map { it.msg }
    private fun container(a: MainActivity) = a.findViewById<ViewGroup>(R.id.fl_adContainer)
    /**
     * The most recent dialog; the cast fails if there is none or it isn't an AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * Text of the last toast, or null if none was shown.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Asks for an interstitial with no listener; the tests read the Boolean as whether the request
     * was accepted, which is also true when the debug stub answers with a toast.
     */
    private fun show(a: MainActivity) = AdManager.showInterstitialAd(a, null)

    @Test
    fun startInitialisesAdsFromSettingsCachesThemAndShowsBanner() {
        val main = start()
        val cfg = AdManager.getConfig()
        // The adapter and the three config values must match ConfigManager right after start, with
        // no extra idle.
        assertTrue(AdManager.getAdapter() is ApplovinAdapter)
        assertEquals(ConfigManager.noInterstitialDurationMillis, cfg.noInterstitialDuration)
        assertEquals(ConfigManager.noInterstitialClicks, cfg.noInterstitialClicks)
        assertEquals(ConfigManager.showRewardedApproveDialog, cfg.showRewardedApproveDialog)
        // Exactly one SDK init event, so a second init during startup would show here as 2.
        assertEquals(1, n(AdEvent.SDK_INIT_FINISHED))
        // All three ad types must be ready after the startup idle alone.
        for (t in listOf(INTERSTITIAL, REWARDED_VIDEO, BANNER)) assertTrue(AdManager.isAdReady(main, t))
        assertTrue(container(main).getChildAt(0) is MaxAdView)
    }

    @Test
    fun bannerRefreshesWhileAllowedHidesWhenDisallowedAndDiesWithActivity() {
        val main = start()
        // Baseline after start; n(SDK_BANNER_LOADED) counts lines equal to "event:
        // ad_sdk_banner_loaded".
        val loaded = n(AdEvent.SDK_BANNER_LOADED)
        // Each 30 s step must add exactly one banner load while refreshing is allowed, and none
        // while it is turned off.
        idle(30_000)
        assertEquals(loaded + 1, n(AdEvent.SDK_BANNER_LOADED))
        AdManager.allowBannerAutoRefreshing(false)
        idle(30_000)
        assertEquals(loaded + 1, n(AdEvent.SDK_BANNER_LOADED))
        AdManager.allowBannerAutoRefreshing(true)
        idle(30_000)
        assertEquals(loaded + 2, n(AdEvent.SDK_BANNER_LOADED))

        // Disallowing takes effect at the next resume, which must leave the container empty;
        // allowing again and resuming puts a banner back.
        AdManager.setAdsAllowed(false)
        ctl.pause().resume()
        assertEquals(0, container(main).childCount)
        AdManager.setAdsAllowed(true)
        ctl.pause().resume()
        idle()
        assertTrue(container(main).getChildAt(0) is MaxAdView)

        // Once the activity is destroyed, the banner no longer counts as ready.
        ctl.pause().stop().destroy()
        assertFalse(AdManager.isAdReady(main, BANNER))
        idle(30_000)
        assertEquals(loaded + 3, n(AdEvent.SDK_BANNER_LOADED))
    }

    /**
     * Removing the banner while a new one loads, then allowing ads again, must still end with a
     * banner in the container once the looper is drained.
     */
    @Test
    fun bannerRemovedWhileLoadingLoadsAgainWhenAllowed() {
        val main = start()
        AdManager.destroyAd(BANNER)
        ctl.pause().resume() // a new banner starts loading
        // Disallowed while the load started at the previous resume is still pending.
        AdManager.setAdsAllowed(false)
        ctl.pause().resume()
        AdManager.setAdsAllowed(true)
        ctl.pause().resume()
        idle()
        assertTrue(container(main).getChildAt(0) is MaxAdView)
    }

    @Test
    fun interstitialKeepsDurationFullscreenAndClicksRules() {
        val main = start()
        val dur = ConfigManager.noInterstitialDurationMillis
        // The first show comes from the debug menu and must reach the SDK with placement debug and
        // no customData; idle(1000) lets it close, which records the time it was hidden.
        menu(R.id.menu_show_interstitial)
        idle(1000)
        assertTrue(standIn().contains("${ConfigManager.interstitialUnitId} show placement=debug customData=null"))
        // Two user actions, yet refused: the ad was hidden less than the no-interstitial duration
        // ago.
        repeat(2) { AdManager.registerUserAction() }
        assertFalse(show(main))
        // Moves the last hidden time back by a full duration so the time rule passes.
        AdManager.mLastInterHiddenTime -= dur
        // While the rewarded ad of this flow is on screen, an interstitial is refused; once it has
        // closed, the interstitial is shown.
        AdManager.startRewardedFlow(main, true)
        idle()
        assertTrue(AdManager.isFullscreenAdShowing())
        assertFalse(show(main))
        idle(1000)
        assertTrue(show(main))
        idle(1000)
        // The time rule passes again, but this is refused until two more user actions are
        // registered after the last show.
        AdManager.mLastInterHiddenTime -= dur
        assertFalse(show(main))
        repeat(2) { AdManager.registerUserAction() }
        assertTrue(show(main))
        // 3 tries: the menu show and the two accepted calls; the refused calls log no try.
        assertEquals(3, n(AdEvent.ADAPTER_INTER_TRY_SHOW))
    }

    @Test
    fun interstitialPreparedRightAfterCloseLoadsOnce() {
        val main = start()
        AdManager.setInterstitialListener(object : AdAdapterInterface.InterstitialListener {
            override fun onLoaded() {}
            override fun onOpened() {}
            override fun onClosed() = AdManager.cacheAdsIfNecessary(main)
        })
        val tries = n(AdEvent.ADAPTER_INTER_TRY_LOAD)
        val loaded = n(AdEvent.SDK_INTER_LOADED)
        assertTrue(show(main))
        idle(1000)
        // After show and close, the cache request made in onClosed adds no adapter load attempt
        // while exactly one new interstitial load is reported, so asking right after close does
        // not load a second one.
        assertEquals(tries, n(AdEvent.ADAPTER_INTER_TRY_LOAD))
        assertEquals(loaded + 1, n(AdEvent.SDK_INTER_LOADED))
    }

    @Test
    fun interstitialDebugStubShowsNothingAndNoAdsWhenDisallowedOrPremium() {
        val main = start()
        // With the interstitial stub on, the call is accepted and shows the stub's toast instead
        // of an ad.
        menu(R.id.menu_toggleInterstitialStub)
        assertTrue(show(main))
        assertEquals(main.getString(R.string.debug_stubInterstitial), toast())
        menu(R.id.menu_toggleInterstitialStub)
        // Turns the stub off and clears the last hidden time, so only the rules below can refuse
        // the next calls.
        AdManager.mLastInterHiddenTime = -1L
        AdManager.setAdsAllowed(false)
        assertFalse(show(main))
        AdManager.setAdsAllowed(true)
        // Reports a successful purchase of the VIP product as billing would, with an empty
        // signature, making the user premium for the rest of the test.
        PremiumManager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(), mutableListOf(Purchase("""{"productId":"${PremiumManager.SKU_VIP}"}""", "")))
        assertFalse(show(main))
        // A premium user gets no interstitial cached either, and no call in this test, stub
        // included, counted as a show attempt.
        assertFalse(AdManager.isAdReady(main, INTERSTITIAL))
        assertEquals(0, n(AdEvent.ADAPTER_INTER_TRY_SHOW))
    }

    @Test
    fun rewardedFlowAsksOnceWaitsForLoadAndReportsEarnedOnlyAfterClose() {
        val main = start()
        // Removes the cached rewarded ad so the flow must load one after approval.
        AdManager.destroyAd(REWARDED_VIDEO)
        menu(R.id.menu_show_rewardedVideo)
        val approve = dialog()
        approve.getButton(BUTTON_POSITIVE).performClick()
        idle()
        // A second dialog, the loading one; after the load it is already hidden and the ad is on
        // screen.
        val loading = dialog()
        assertNotSame(approve, loading)
        assertFalse(loading.isShowing)
        assertTrue(AdManager.isFullscreenAdShowing())
        // No reward is reported while the ad still shows; after idle(1000) it has closed and the
        // earned toast appears.
        assertFalse(main.getString(R.string.debug_earned) == toast())
        idle(1000)
        assertEquals(main.getString(R.string.debug_earned), toast())

        // A second run asks no approval: the dialog count stays 1 while the reward count becomes
        // 2.
        menu(R.id.menu_show_rewardedVideo)
        idle(1000)
        assertEquals(1, n(AdEvent.MANAGER_REWARD_APPROVE_DIALOG_SHOWN))
        assertEquals(2, n(AdEvent.SDK_REWARD_USER_REWARDED))
        // With the rewarded stub on, the flow ends with the stub's toast and no third display.
        menu(R.id.menu_toggleRewardedStub)
        menu(R.id.menu_show_rewardedVideo)
        idle(1000)
        assertEquals(main.getString(R.string.debug_stubRewarded), toast())
        assertEquals(2, n(AdEvent.SDK_REWARD_DISPLAYED))
    }

    @Test
    fun cancellingApprovalReportsErrorAndCancellingLoadingShowsNoAd() {
        val main = start()
        menu(R.id.menu_show_rewardedVideo)
        // Declining the approve dialog ends the flow with the not-earned toast.
        dialog().getButton(BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(main.getString(R.string.debug_notEarned), toast())

        // This run starts with no cached ad, so its loading dialog is the latest one;
        // onEarnedAndClosed must never run.
        AdManager.destroyAd(REWARDED_VIDEO)
        AdManager.startRewardedFlow(main, true, null, object : AdManagerInterface.RewardedListener {
            override fun onEarnedAndClosed() = fail()
            override fun onError(msg: String?) {}
        })
        // The tap lands before the pending load reports, as it would during a real load.
        val loading = dialog()
        // Reads the negative button's prepared Message out of the dialog's private controller.
        val alert = AlertDialog::class.java.getDeclaredField("mAlert").apply { isAccessible = true }.get(loading)
        val cancel = alert.javaClass.getDeclaredField("mButtonNegativeMessage").apply { isAccessible = true }.get(alert) as Message
        // dispatchMessage runs the cancel handler now on this thread instead of posting it, so it
        // runs before the queued load result; obtain copies the message and leaves the stored one
        // intact.
        cancel.target.dispatchMessage(Message.obtain(cancel))
        // Dismissing is what a button tap does after sending its message.
        loading.dismiss()
        idle(1000)
        // The load that completes after the cancel must show nothing.
        assertEquals(0, n(AdEvent.SDK_REWARD_DISPLAYED))
        menu(R.id.menu_show_rewardedVideo)
        // 2 counts the dialogs of the two menu runs; a new run asks again after the cancelled one.
        assertEquals(2, n(AdEvent.MANAGER_REWARD_APPROVE_DIALOG_SHOWN))
    }

    /**
     * Starts a flow whose listener collects error messages and fails on a reward; the loading
     * dialog must be visible at once, and the list fills only when the looper runs later.
     */
    private fun rewardedErrors(main: MainActivity) = mutableListOf<String?>().also { errors ->
        AdManager.startRewardedFlow(main, true, null, object : AdManagerInterface.RewardedListener {
            override fun onEarnedAndClosed() = fail()
            override fun onError(msg: String?) { errors += msg }
        })
        assertTrue(dialog().isShowing)
    }

    @Test
    fun rewardedLoadErrorHidesLoadingAndReachesTheListener() {
        val unit = ConfigManager.rewardedUnitId
        // An empty unit id makes the load fail; ConfigManager outlives the test in this JVM, hence
        // the restore in finally.
        ConfigManager.rewardedUnitId = ""
        try {
            val errors = rewardedErrors(start())
            idle()
            assertFalse(dialog().isShowing)
            // Exactly one error reaches the listener, and the loading dialog is hidden.
            assertEquals(listOf("Can't load ad"), errors)
        } finally {
            ConfigManager.rewardedUnitId = unit
        }
    }

    @Test
    fun rewardedShowErrorHidesLoadingAndReachesTheListener() {
        val main = start()
        AdManager.destroyAd(REWARDED_VIDEO)
        val errors = rewardedErrors(main)
        // The network reports that the loaded ad could not be displayed.
        val ad = MaxRewardedAd.getInstance(ConfigManager.rewardedUnitId, main)
        // The listener AdManager set, read from the private field of the SDK's FullscreenAd base
        // class.
        val real = FullscreenAd::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(ad) as MaxRewardedAdListener
        // Delegates every callback to that listener except onAdDisplayed, which becomes a display
        // failure; it must be set before idle() lets the load and show run.
        ad.setListener(object : MaxRewardedAdListener by real {
            override fun onAdDisplayed(maxAd: MaxAd) = real.onAdDisplayFailed(maxAd, MaxError("Display failed"))
        })
        idle()
        assertFalse(dialog().isShowing)
        assertEquals(listOf("Can't show ad"), errors)
    }

    @Test
    fun appLogTextIsBuiltWhileAnotherThreadLogs() {
        // Passes if building the log text, in both forms, throws nothing while 5,000 lines are
        // written from another thread.
        val writer = Thread { repeat(5_000) { Timber.i("background $it") } }
        writer.start()
        while (writer.isAlive) {
            LogTree.getAllAsText()
            LogTree.getAllAsText(false)
        }
    }

    @Test
    fun trackerInfoSetBeforeOrAfterInitReachesTheAdNetwork() {
        // The app's tracker hands over its own info first; the values below come after it.
        repeat(200) { if (AdManager.getTrackerInfo() == null) { idle(); Thread.sleep(20) } }
        // Set before start, so the SDK must pick up the user identifier and customData as it
        // initialises.
        AdManager.setTrackerInfo(TrackerInfo("1.0", 7, 8, "aud", "guid-1"))
        val main = start()
        val sdk = AppLovinSdk.getInstance(app)
        assertEquals("guid-1", sdk.userIdentifier)
        show(main)
        // customData is JSON with version, source, campaign and audience.
        assertTrue(standIn().last().contains("customData={\"app_version_name\":\"1.0\",\"source_id\":7,\"campaign_id\":8,\"audience\":\"aud\"}"))

        // Set after init with a null audience: the identifier changes at once, and the latest
        // request, a banner load under banner_main, carries the new values with no audience key.
        AdManager.setTrackerInfo(TrackerInfo("1.0", 9, 10, null, "guid-2"))
        assertEquals("guid-2", sdk.userIdentifier)
        assertTrue(standIn().last().contains("banner placement=banner_main customData={\"app_version_name\":\"1.0\",\"source_id\":9,\"campaign_id\":10}"))
    }

    @Test
    fun appOpenAndNativeAdsAnswerNone() {
        val main = start()
        // Even with stubAppOpenAds on, no app-open ad is shown and no native ad returned.
        AdManager.getConfig().stubAppOpenAds = true
        assertFalse(AdManager.showAppOpenAds(main))
        assertNull(AdManager.getNativeAd(main, AdAdapterInterface.NativeAdSize.MEDIUM))
    }

    @Test
    fun debugMenuOpensTheAdNetworkDebugger() {
        start()
        menu(R.id.showApplovinDebug)
        // The debug menu item must start MediationDebuggerActivity, read from the intents recorded
        // on the application.
        assertEquals(MediationDebuggerActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
