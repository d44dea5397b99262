/*
 * Declares the contract an ad network adapter fulfils: SDK setup, per-format preparation,
 * readiness checks, showing and destroying ads, and registering callbacks. AdType selects the
 * format that prepareAd, isAdReady and destroyAd act on, and NativeAdSize selects the native
 * layout size. Results flow back through the nested listener interfaces, which are set once
 * through the setters; the rewarded earning listener is instead passed with each showRewardedVideo
 * call. Only setEventListener requires a non-null listener.
 */
package com.fenlavik.android

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup

interface AdAdapterInterface {
    enum class AdType {
        REWARDED_VIDEO,
        INTERSTITIAL,
        BANNER,
        NATIVE,
        APP_OPEN_ADS
    }

    enum class NativeAdSize {
        SMALL,
        MEDIUM,
        LARGE
    }

    fun isTestMode(): Boolean
    fun setTestMode(testMode: Boolean)

    fun initSdk(activity: Activity, sdkInitListener: SdkInitListener?)
    fun applyTrackerInfo(trackerInfo: TrackerInfo)
    fun showNetworkDebugActivity(context: Context)

    fun prepareAd(activity: Activity, adType: AdType)
    fun prepareRewardedAd(activity: Activity)

    fun isAdReady(activity: Activity, adType: AdType): Boolean

    fun destroyAd(adType: AdType)

    fun showInterstitial(activity: Activity, placement: String?): Boolean
    fun allowBannerAutoRefreshing(allow: Boolean)
    fun showBanner(activity: Activity, vgContainer: ViewGroup, placement: String?): Boolean
    fun removeBanner(activity: Activity, vgContainer: ViewGroup)
    fun showAppOpenAds(activity: Activity, placement: String?): Boolean

    /**
     * The earning listener is passed per call, so each rewarded show can report to its own
     * receiver, separately from the loading listener set through setRewardedAdLoadingListener.
     */
    fun showRewardedVideo(activity: Activity, placement: String?, rewardedAdEarningListener: RewardedAdEarningListener?)
    /**
     * May return null, as AdManagerInterface.getNativeAd may.
     */
    fun getNativeAd(activity: Activity, nativeAdSize: NativeAdSize, placement: String?): View?

    fun isFullscreenAdShowing(): Boolean

    /**
     * These setters, except setEventListener, accept null, as the AdManagerInterface setters do.
     */
    fun setRewardedAdLoadingListener(rewardedAdLoadingListener: RewardedAdLoadingListener?)
    fun setInterstitialListener(interstitialListener: InterstitialListener?)
    fun setBannerListener(bannerListener: BannerListener?)
    fun setNativeListener(nativeListener: NativeListener?)
    fun setAppOpenAdsListener(appOpenAdsListener: AppOpenAdsListener?)
    fun setEventListener(eventListener: EventListener)

    interface SdkInitListener {
        fun onInitialized()  // called once SDK initialization has finished
    }

    /**
     * Reports the rewarded ad's load state as a sequence of loading, then ready or error.
     */
    interface RewardedAdLoadingListener {
        fun onLoading()
        fun onReady()
        fun onError()
    }

    interface InterstitialListener {
        fun onLoaded() // only after load
        fun onOpened() // only after displayed
        fun onClosed() // only after displayed
    }

    interface BannerListener {
        fun onLoaded() // only after load
    }

    interface NativeListener {
        fun onLoaded() // only after load
    }

    interface AppOpenAdsListener {
        fun onLoaded() // only after load
        fun onFailedToLoad()
    }

    /**
     * onError here reports a failure while showing, unlike RewardedAdLoadingListener.onError,
     * which reports a failure while loading.
     */
    interface RewardedAdEarningListener {
        fun onOpened()
        fun onError()
        fun onEarned()
        fun onClosed()
    }

    interface EventListener {
        /**
         * Because extra defaults to null, callers may pass only the event, and implementations
         * must not redeclare the default.
         */
        fun onEvent(event: AdEvent, extra: String? = null)
    }
}
