/*
 * Declares the facade the app calls instead of the adapter: init binds an adapter and an optional
 * Config, and most other methods mirror adapter calls under manager names. It adds ad gating
 * through isAdsAllowed, a user action counter, conditional caching and a rewarded flow with its
 * own listener. Default arguments let callers omit the placement, the Config and the rewarded
 * options.
 */
package com.fenlavik.android

import android.app.Activity
import android.view.View
import android.view.ViewGroup

interface AdManagerInterface {
    /**
     * A null config is allowed, and getConfig still returns a non-null Config.
     */
    fun init(activity: Activity, adAdapter: AdAdapterInterface, config: Config? = null)
    fun getAdapter(): AdAdapterInterface?

    fun getConfig(): Config
    fun isAdsAllowed(): Boolean
    fun setAdsAllowed(adsAllowed: Boolean)

    fun getTrackerInfo(): TrackerInfo?
    fun setTrackerInfo(trackerInfo: TrackerInfo)
    fun isInitialized(): Boolean

    /**
     * The pair manages a counter of user actions: registerUserAction records one, and
     * resetUserActionsCounter starts the count again.
     */
    fun resetUserActionsCounter()
    fun registerUserAction()

    /**
     * call cacheAds methods if it doesn't have ready ads
     */
    fun cacheAdsIfNecessary(activity: Activity)

    /**
     * Like the adapter's setters, these accept null listeners.
     */
    fun setInterstitialListener(interstitialListener: AdAdapterInterface.InterstitialListener?)
    fun setBannerListener(bannerListener: AdAdapterInterface.BannerListener?)
    fun setNativeListener(nativeListener: AdAdapterInterface.NativeListener?)
    fun setAppOpenAdsListener(appOpenAdsListener: AdAdapterInterface.AppOpenAdsListener?)

    fun allowBannerAutoRefreshing(allow: Boolean)

    /**
     * May return null, like the adapter's getNativeAd.
     */
    fun getNativeAd(activity: Activity, adSize: AdAdapterInterface.NativeAdSize, placement: String? = null): View?

    fun setAdEventsListener(adEventListener: AdAdapterInterface.EventListener?)

    fun isAdReady(activity: Activity, adType: AdAdapterInterface.AdType): Boolean

    fun destroyAd(adType: AdAdapterInterface.AdType)

    fun showNetworkDebugActivity(activity: Activity)
    fun isFullscreenAdShowing(): Boolean

    /**
     * When rewardedListener is omitted, the flow runs with no completion callback; skipApprove
     * defaults to false.
     */
    fun startRewardedFlow(activity: Activity, skipApprove: Boolean = false, placement: String? = null, rewardedListener: RewardedListener? = null)

    /**
     * @return true if there's ads showed, false otherwise
     */
    fun showAppOpenAds(activity: Activity, placement: String? = null): Boolean
    fun showInterstitialAd(activity: Activity, placement: String? = null): Boolean

    /**
     * forceShow defaults to false; the name says the banner is hidden when it cannot be shown.
     */
    fun showBannerIfPossibleOrHide(activity: Activity, vgContainer: ViewGroup, placement: String? = null, forceShow: Boolean = false)
    fun hideBanner(activity: Activity, vgContainer: ViewGroup)

    /**
     * Unlike the adapter's RewardedAdEarningListener, this listener combines earning and closing
     * into one callback, and its error callback carries an optional message.
     */
    interface RewardedListener {
        fun onEarnedAndClosed()
        fun onError(msg: String?)
    }
}
