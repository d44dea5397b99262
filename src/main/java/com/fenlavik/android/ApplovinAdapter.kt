/*
 * Wraps the AppLovin MAX SDK behind AdAdapterInterface to load and show interstitial, rewarded and
 * banner ads for the unit ids passed in. initSdk must run first: isAdReady and the prepare and
 * show methods return early until its callback sets isSdkInitialized. Each ad type keeps its own
 * SDK object plus loading and showing flags. The SDK listener callbacks update those flags, and
 * isAdReady, prepare and show read them to avoid starting a second load. Tracker info becomes a
 * JSON postback string and a user identifier that are attached to shows and banners, and each step
 * is reported through regEvent to the optional event listener.
 */
package com.fenlavik.android

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkUtils
import org.json.JSONObject
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

/**
 * A null unit id turns that ad type off: its prepare method returns early and its show method
 * returns false or does nothing, so those SDK objects are never created.
 */
class ApplovinAdapter(
        private val bannerUnitId: String? = null,
        private val interstitialUnitId: String? = null,
        private val rewardedVideoUnitId : String? = null
) : AdAdapterInterface {


    /**
     * Guards against starting a second banner load while one is in flight; cleared by the banner
     * load callbacks, destroyAd and removeBanner.
     */
    private var mIsBannerLoading: Boolean = false
    /**
     * Set only by the banner onAdLoaded callback; isAdReady reports BANNER as ready when this is
     * true and a view exists.
     */
    private var mIsBannerLoaded: Boolean = false
    private var mIsInterstitialLoading: Boolean = false
    private var mIsRewardedVideoLoading: Boolean = false

    /**
     * Set in onAdDisplayed and cleared in onAdHidden of the matching listener;
     * isFullscreenAdShowing combines the two.
     */
    private var mIsInterstitialShowing: Boolean = false
    private var mIsRewardedVideoShowing: Boolean = false
    /**
     * Built by checkPostback from tracker info; stays null until tracker info has been applied, so
     * earlier shows pass null custom data.
     */
    private var mPostback: String? = null
    private var mTrackerInfo: TrackerInfo? = null

    /**
     * Becomes true only inside the SDK init callback, so calls made between initSdk and that
     * callback are ignored.
     */
    private var isSdkInitialized = false
    private var mTestMode = false
    /**
     * Handed to the SDK settings only inside initSdk, so setTestGaids must be called before it to
     * have any effect.
     */
    private var mTestGaids: List<String> = ArrayList()


    private var mInterstitialAd: MaxInterstitialAd? = null
    /**
     * Number of consecutive interstitial load failures, which sets the retry delay; reset to zero
     * on a successful load.
     */
    private var mInterstitialRetryAttempt: Int = 0
    private var mAdViewBanner: MaxAdView? = null
    private var mRewardedAd: MaxRewardedAd? = null


    private var mApplovinSdk: AppLovinSdk? = null

    private var mInterstitialListener: AdAdapterInterface.InterstitialListener? = null
    private var mBannerListener: AdAdapterInterface.BannerListener? = null
    private var mRewardedAdLoadingListener: AdAdapterInterface.RewardedAdLoadingListener? = null
    private var mRewardedAdEarningListener: AdAdapterInterface.RewardedAdEarningListener? = null
    private var mEventListener: AdAdapterInterface.EventListener? = null

    override fun setTestMode(testMode: Boolean) {
        mTestMode = testMode
    }

    override fun isTestMode(): Boolean {
        return mTestMode
    }

    override fun initSdk(activity: Activity, sdkInitListener: AdAdapterInterface.SdkInitListener?) {
        // Once the init callback has run, repeated calls return at once without re-registering
        // anything.
        if(isSdkInitialized) return
        regEvent(AdEvent.ADAPTER_INIT_STARTED)

        mApplovinSdk = AppLovinSdk.getInstance(activity.applicationContext)
        mApplovinSdk?.settings?.setTestDeviceAdvertisingIds(mTestGaids)
        mApplovinSdk?.mediationProvider = "max"
        // Tracker info applied before this point is only stored. Here the identifier and postback
        // are pushed after isSdkInitialized is set, because checkUserIdentifier returns early
        // without it.
        mApplovinSdk?.initializeSdk { configuration ->
            regEvent(AdEvent.SDK_INIT_FINISHED)
            isSdkInitialized = true
            checkUserIdentifier()
            checkPostback()
            sdkInitListener?.onInitialized()
        }

    }

    /**
     * Interstitial and rewarded readiness is asked of the SDK objects. Banner readiness is tracked
     * by this class through mIsBannerLoaded, which the banner listener sets.
     */
    override fun isAdReady(activity: Activity, adType: AdAdapterInterface.AdType): Boolean {
        if (!isSdkInitialized) return false
        when (adType) {
            AdAdapterInterface.AdType.INTERSTITIAL -> {
                return mInterstitialAd?.isReady == true
            }
            AdAdapterInterface.AdType.REWARDED_VIDEO -> {
                return mRewardedAd?.isReady == true
            }
            AdAdapterInterface.AdType.BANNER -> {
                return mAdViewBanner != null && mIsBannerLoaded
            }
            else -> return false
        }
    }

    /**
     * Dispatches to the per-type prepare method. Each of those re-checks init, unit id, readiness
     * and the loading flag, so repeated calls start no second load while one is in flight.
     */
    override fun prepareAd(activity: Activity, adType: AdAdapterInterface.AdType) {
        if (!isSdkInitialized) return
        when (adType) {
            AdAdapterInterface.AdType.INTERSTITIAL -> prepareInterstitialAd(activity)
            AdAdapterInterface.AdType.REWARDED_VIDEO -> {
                prepareRewardedAd(activity)
            }
            AdAdapterInterface.AdType.BANNER -> prepareBannerAd(activity)
            else -> {
            }
        }
    }

    /**
     * Destroys the SDK object and resets that type's flags so the next prepare builds a fresh one.
     * Listeners and mInterstitialRetryAttempt are left untouched.
     */
    override fun destroyAd(adType: AdAdapterInterface.AdType) {
        when (adType) {
            AdAdapterInterface.AdType.INTERSTITIAL -> {
                mInterstitialAd?.destroy()
                mInterstitialAd = null
                mIsInterstitialLoading = false
                mIsInterstitialShowing = false
            }
            AdAdapterInterface.AdType.REWARDED_VIDEO -> {
                mRewardedAd?.destroy()
                mRewardedAd = null
                mIsRewardedVideoLoading = false
                mIsRewardedVideoShowing = false
            }
            AdAdapterInterface.AdType.BANNER -> {
                mAdViewBanner?.destroy()
                mAdViewBanner = null
                mIsBannerLoading = false
                mIsBannerLoaded = false
            }
            else -> {
            }
        }
    }

    /**
     * Works before or after initSdk: the postback is rebuilt at once, while the user identifier is
     * only sent when the SDK is initialized.
     */
    override fun applyTrackerInfo(trackerInfo: TrackerInfo) {
        mTrackerInfo = trackerInfo
        checkUserIdentifier()
        checkPostback()
    }

    /**
     * Without tracker info, mPostback keeps its previous value. The current banner, if any, gets
     * mPostback as custom data either way.
     */
    private fun checkPostback() {
        if (mTrackerInfo != null) {
            val postbackObject = JSONObject()
            postbackObject.put("app_version_name", mTrackerInfo!!.appVersionName)
            postbackObject.put("source_id", mTrackerInfo!!.sourceId)
            postbackObject.put("campaign_id", mTrackerInfo!!.campaignId)
            postbackObject.put("audience", mTrackerInfo!!.audience)
            mPostback = postbackObject.toString()
        }
        mAdViewBanner?.setCustomData(mPostback)
    }

    /**
     * True while either fullscreen type is between its onAdDisplayed and onAdHidden callbacks.
     */
    override fun isFullscreenAdShowing(): Boolean {
        return mIsInterstitialShowing || mIsRewardedVideoShowing
    }

    //Interstitial
    //-----------------------------------------------------------------------
    private fun prepareInterstitialAd(activity: Activity) {


        // Together these guards create a new MaxInterstitialAd only when none is ready and none is
        // loading. After that, its own listener reloads the same instance.
        if ((!isSdkInitialized) || interstitialUnitId == null) return
        if (isAdReady(activity, AdAdapterInterface.AdType.INTERSTITIAL)) return
        if (mIsInterstitialLoading) return
        mIsInterstitialLoading = true
        mInterstitialAd = MaxInterstitialAd(interstitialUnitId, activity)
        mInterstitialAd!!.setListener(object : MaxAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                regEvent(AdEvent.SDK_INTER_LOADED)
                mInterstitialRetryAttempt = 0
                mIsInterstitialLoading = false
                mInterstitialListener?.onLoaded()
            }

            override fun onAdDisplayed(ad: MaxAd) {
                regEvent(AdEvent.SDK_INTER_DISPLAYED)
                mIsInterstitialShowing = true
                // The interstitial listener hears only onLoaded, onOpened and onClosed; failures
                // reach the event listener alone.
                mInterstitialListener?.onOpened()
            }

            override fun onAdHidden(ad: MaxAd) {
                regEvent(AdEvent.SDK_INTER_HIDDEN)
                mIsInterstitialShowing = false
                // Reloads the same instance for the next show, marked as loading so that a prepare
                // meanwhile creates no second one. The listener stays attached, so onAdLoaded will
                // report it.
                mIsInterstitialLoading = true
                mInterstitialAd?.loadAd()
                mInterstitialListener?.onClosed()
            }

            override fun onAdClicked(ad: MaxAd) {
                regEvent(AdEvent.SDK_INTER_CLICKED)
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                regEvent(AdEvent.SDK_INTER_LOAD_FAILED, error.message)
                // mIsInterstitialLoading stays true across retries, so prepareInterstitialAd
                // starts no parallel load. Delays: the first failure waits 2 s, the second 4 s,
                // the third 8 s, and the sixth and later 64 s.
                mInterstitialRetryAttempt++
                // Exponential backoff, capped at 2^6 seconds
                val delayMillis = TimeUnit.SECONDS.toMillis(2.0.pow(min(6, mInterstitialRetryAttempt)).toLong())
                // The retry is posted to the main looper. The lambda reads mInterstitialAd when it
                // fires, so after destroyAd it finds null and loads nothing.
                Handler(Looper.getMainLooper()).postDelayed({ mInterstitialAd?.loadAd() }, delayMillis)
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                regEvent(AdEvent.SDK_INTER_DISPLAY_FAILED, error.message)
                // Reloads the same instance, as after a hide, without notifying the interstitial
                // listener.
                mIsInterstitialLoading = true
                mInterstitialAd?.loadAd()
            }

        })
        mInterstitialAd!!.loadAd()
        regEvent(AdEvent.ADAPTER_INTER_TRY_LOAD)
    }

    /**
     * When nothing is ready this starts a load and returns false, so callers can retry later. A
     * true result means only that showAd was requested; the outcome arrives through the listener
     * callbacks.
     */
    override fun showInterstitial(activity: Activity, placement: String?): Boolean {
        if ((!isSdkInitialized) || interstitialUnitId == null) return false

        if (!isAdReady(activity, AdAdapterInterface.AdType.INTERSTITIAL)) {
            prepareInterstitialAd(activity)
            return false
        }

        // A null or empty placement shows with no placement but with the postback as custom data;
        // a named placement is shown without custom data.
        if (TextUtils.isEmpty(placement)) {
               mInterstitialAd?.showAd(null, mPostback)
        }
        else {
            mInterstitialAd?.showAd(placement)
        }
        regEvent(AdEvent.ADAPTER_INTER_TRY_SHOW)
        return true
    }

    override fun setInterstitialListener(interstitialListener: AdAdapterInterface.InterstitialListener?) {
        mInterstitialListener = interstitialListener
    }


    //-----------------------------------------------------------------------


    //Banner
    //-----------------------------------------------------------------------
    private fun prepareBannerAd(activity: Activity) {
        if ((!isSdkInitialized) || bannerUnitId == null) return
        if (isAdReady(activity, AdAdapterInterface.AdType.BANNER)) return
        if (mIsBannerLoading) return
        mIsBannerLoading = true
        // Cleared before the old view is replaced so isAdReady cannot report the new, unloaded
        // view as ready.
        mIsBannerLoaded = false

        // Only one MaxAdView is kept, so any previous one is destroyed before the new view is
        // created.
        mAdViewBanner?.destroy()
        mAdViewBanner = MaxAdView(bannerUnitId, activity)
        mAdViewBanner!!.setListener(object : MaxAdViewAdListener{
            override fun onAdExpanded(ad: MaxAd) {
                regEvent(AdEvent.SDK_BANNER_EXPANDED)
            }

            override fun onAdCollapsed(ad: MaxAd) {
                regEvent(AdEvent.SDK_BANNER_COLLAPSED)
            }

            override fun onAdLoaded(ad: MaxAd) {
                regEvent(AdEvent.SDK_BANNER_LOADED)
                mIsBannerLoading = false
                mIsBannerLoaded = true
                // mBannerListener hears only successful loads; load and display failures go to the
                // event listener alone.
                mBannerListener?.onLoaded()
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                regEvent(AdEvent.SDK_BANNER_LOAD_FAILED, error.message)
                // Only the loading flag is cleared and mIsBannerLoaded stays false. Nothing
                // retries here, so the next prepare or showBanner call builds a fresh view.
                mIsBannerLoading = false
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                regEvent(AdEvent.SDK_BANNER_DISPLAY_FAILED, error.message)
            }

            override fun onAdDisplayed(ad: MaxAd) {
                regEvent(AdEvent.SDK_BANNER_DISPLAYED)
            }

            override fun onAdHidden(ad: MaxAd) {
                regEvent(AdEvent.SDK_BANNER_HIDDEN)
            }

            override fun onAdClicked(ad: MaxAd) {
                regEvent(AdEvent.SDK_BANNER_CLICKED)
            }
        })

        // 90 dp on tablets and 50 dp on phones; at a screen density of 2.0, 50 dp becomes 100 px.
        // The width fills the parent.
        val heightDp = if(AppLovinSdkUtils.isTablet(activity)) 90 else 50
        val heightPx = AppLovinSdkUtils.dpToPx(activity, heightDp)
        mAdViewBanner?.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx)
        mAdViewBanner?.setBackgroundColor(Color.TRANSPARENT)

        mAdViewBanner!!.loadAd()
        regEvent(AdEvent.ADAPTER_BANNER_TRY_LOAD)
    }

    override fun showBanner(activity: Activity, vgContainer: ViewGroup, placement: String?): Boolean {
        if ((!isSdkInitialized) || bannerUnitId == null) return false

        if (!isAdReady(activity, AdAdapterInterface.AdType.BANNER)) {
            prepareBannerAd(activity)
            return false
        }

        (mAdViewBanner?.parent as? ViewGroup)?.removeAllViews()

        // A View can have only one parent and addView throws if it already has one. So the banner
        // is first detached by clearing its old parent, removing every child there, and then the
        // target container is emptied.
        vgContainer.removeAllViews()
        placement?.let { mAdViewBanner?.setPlacement(it) }
        // Refreshes the custom data in case tracker info arrived after the banner was loaded.
        mAdViewBanner?.setCustomData(mPostback)

        vgContainer.addView(mAdViewBanner)
        vgContainer.visibility = View.VISIBLE
        regEvent(AdEvent.ADAPTER_BANNER_TRY_SHOW)
        return true
    }

    /**
     * Unlike destroyAd, this leaves mIsBannerLoaded as it was. isAdReady still reports false
     * because the view is now null.
     */
    override fun removeBanner(activity: Activity, vgContainer: ViewGroup) {
        mAdViewBanner?.destroy()
        mAdViewBanner = null
        mIsBannerLoading = false
        vgContainer.removeAllViews()
    }

    override fun allowBannerAutoRefreshing(allow: Boolean) {
        // Applies only to the banner that exists now; a view created later by prepareBannerAd does
        // not keep this setting.
        if (mAdViewBanner != null) {
            if (allow)
                mAdViewBanner?.startAutoRefresh()
            else
                mAdViewBanner?.stopAutoRefresh()
        }
    }

    override fun setBannerListener(bannerListener: AdAdapterInterface.BannerListener?) {
        mBannerListener = bannerListener
    }
    //-----------------------------------------------------------------------

    //Rewarded Ads
    //-----------------------------------------------------------------------
    override fun prepareRewardedAd(activity: Activity) {
        // Unlike the other prepare methods, this one reports to the loading listener. It calls
        // onReady at once when an ad is ready, and otherwise onLoading, even when a load is
        // already under way.
        if ((!isSdkInitialized) || rewardedVideoUnitId == null) return
        if (isAdReady(activity, AdAdapterInterface.AdType.REWARDED_VIDEO)){
            mRewardedAdLoadingListener?.onReady()
            return
        }
        mRewardedAdLoadingListener?.onLoading()
        if (mIsRewardedVideoLoading) return

        mIsRewardedVideoLoading = true
        // Obtained through MaxRewardedAd.getInstance rather than a constructor; a fresh listener
        // is set on every load that passes the guards.
        mRewardedAd = MaxRewardedAd.getInstance(rewardedVideoUnitId, activity)

        mRewardedAd?.setListener(object : MaxRewardedAdListener{
            override fun onAdLoaded(maxAd: MaxAd) {
                regEvent(AdEvent.SDK_REWARD_LOADED)
                mRewardedAdLoadingListener?.onReady()
                mIsRewardedVideoLoading = false
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                regEvent(AdEvent.SDK_REWARD_LOAD_FAILED, error.message)
                // Dropping the reference makes isAdReady false and lets the next prepare start
                // over. There is no timed retry, unlike the interstitial.
                mRewardedAd = null
                mIsRewardedVideoLoading = false
                mRewardedAdLoadingListener?.onError()
            }

            override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
                regEvent(AdEvent.SDK_REWARD_DISPLAY_FAILED, error.message)
                // Requests a replacement through prepareRewardedAd, which may itself call
                // onLoading or onReady, before both listeners get onError.
                prepareRewardedAd(activity)
                mRewardedAdLoadingListener?.onError()
                mRewardedAdEarningListener?.onError()
            }

            override fun onAdDisplayed(maxAd: MaxAd) {
                regEvent(AdEvent.SDK_REWARD_DISPLAYED)
                mIsRewardedVideoShowing = true
                mRewardedAdEarningListener?.onOpened()
            }

            override fun onAdClicked(maxAd: MaxAd) {
                regEvent(AdEvent.SDK_REWARD_CLICKED)
            }

            override fun onAdHidden(maxAd: MaxAd) {
                regEvent(AdEvent.SDK_REWARD_HIDDEN)
                mIsRewardedVideoShowing = false
                mRewardedAdEarningListener?.onClosed()
                // Reloads after the close so the next show can find an ad ready; this also sends
                // onLoading or onReady to the loading listener.
                prepareRewardedAd(activity)
            }

            override fun onRewardedVideoStarted(maxAd: MaxAd) {
                regEvent(AdEvent.SDK_REWARD_VIDEO_STARTED)
            }

            override fun onRewardedVideoCompleted(maxAd: MaxAd) {
                regEvent(AdEvent.SDK_REWARD_VIDEO_COMPLETED)
            }

            override fun onUserRewarded(maxAd: MaxAd, maxReward: MaxReward) {
                regEvent(AdEvent.SDK_REWARD_USER_REWARDED)
                // onEarned comes only from this callback and does not depend on
                // onRewardedVideoCompleted or onAdHidden.
                mRewardedAdEarningListener?.onEarned()
            }

        })

        mRewardedAd?.loadAd()
        regEvent(AdEvent.ADAPTER_REWARD_TRY_LOAD)
    }

    override fun setRewardedAdLoadingListener(rewardedAdLoadingListener: AdAdapterInterface.RewardedAdLoadingListener?) {
        mRewardedAdLoadingListener = rewardedAdLoadingListener
    }

    /**
     * Returns silently when nothing is ready, without starting a load. The earning listener is
     * replaced on every call that gets past both checks.
     */
    override fun showRewardedVideo(activity: Activity, placement: String?, rewardedAdEarningListener: AdAdapterInterface.RewardedAdEarningListener?) {
        if ((!isSdkInitialized) || rewardedVideoUnitId == null) return
        if (!isAdReady(activity, AdAdapterInterface.AdType.REWARDED_VIDEO)) return

        this.mRewardedAdEarningListener = rewardedAdEarningListener

        // Only null counts as no placement here, so an empty string is passed to showAd as a
        // placement, unlike in showInterstitial.
        if (placement == null) {
                mRewardedAd?.showAd(null, mPostback)
        } else {
            mRewardedAd?.showAd(placement)
        }


        regEvent(AdEvent.ADAPTER_REWARD_TRY_SHOW)
    }

    //-----------------------------------------------------------------------

    //Native Ads (not Implemented)
    //-----------------------------------------------------------------------
    override fun setNativeListener(nativeListener: AdAdapterInterface.NativeListener?) {

    }

    /**
     * Native ads are not offered here; this always returns null and the native listener is
     * ignored.
     */
    override fun getNativeAd(activity: Activity, nativeAdSize: AdAdapterInterface.NativeAdSize, placement: String?): View? {
        return null
    }

    //-----------------------------------------------------------------------

    //App open ads (not Implemented)
    //-----------------------------------------------------------------------
    override fun setAppOpenAdsListener(appOpenAdsListener: AdAdapterInterface.AppOpenAdsListener?) {

    }

    /**
     * App open ads are not offered; this always returns false.
     */
    override fun showAppOpenAds(activity: Activity, placement: String?): Boolean {
        return false
    }

    //-----------------------------------------------------------------------

    override fun showNetworkDebugActivity(context: Context) {
        // Uses the SDK instance for the given context instead of mApplovinSdk, so it does not
        // depend on initSdk having run.
        AppLovinSdk.getInstance(context).showMediationDebugger()
    }

    override fun setEventListener(eventListener: AdAdapterInterface.EventListener) {
        mEventListener = eventListener
    }

    fun setTestGaids(testGaids: List<String>) {
        mTestGaids = testGaids
    }


    /**
     * Needs both an initialized SDK and tracker info, so it is called from both the init callback
     * and applyTrackerInfo; whichever comes second actually sets the identifier.
     */
    private fun checkUserIdentifier(){
        if(!isSdkInitialized || mTrackerInfo == null) return

        mApplovinSdk?.userIdentifier = mTrackerInfo?.installGuid
        regEvent(AdEvent.ADAPTER_SET_USER_IDENTIFIER)
    }

    /**
     * All adapter and SDK events pass through here; with no event listener set, they are dropped.
     */
    private fun regEvent(adEvent: AdEvent, info: String? = null){
        mEventListener?.onEvent(adEvent, info)
    }


}
