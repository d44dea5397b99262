/*
 * Sits between the app and an ad adapter. It gates every load and show on an allow flag plus an
 * optional config checker, and spaces interstitials by time since the last close and by a count of
 * user actions. It also runs the rewarded flow: an optional one-time approval dialog, a loading
 * dialog, then load and show, with the reward reported only after close. init must come first: it
 * stores the adapter, applies any tracker info, wires internal listeners that forward adapter
 * callbacks to the app's listeners, then starts the SDK and may cache every ad type. All state
 * lives in this object's fields and is shared by every caller.
 */
package com.fenlavik.android

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import com.fenlavik.android.AdAdapterInterface.AppOpenAdsListener
import com.fenlavik.android.AdAdapterInterface.BannerListener
import com.fenlavik.android.AdAdapterInterface.EventListener
import com.fenlavik.android.AdAdapterInterface.InterstitialListener
import com.fenlavik.android.AdAdapterInterface.NativeListener
import com.fenlavik.android.AdAdapterInterface.RewardedAdEarningListener
import com.fenlavik.android.AdAdapterInterface.RewardedAdLoadingListener
import com.fenlavik.android.AdAdapterInterface.SdkInitListener
import com.fenlavik.android.AdManagerInterface.RewardedListener
import com.example.impl.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import timber.log.Timber

object AdManager : AdManagerInterface {

    /**
     * Preference key that becomes true once the user taps OK in the approval dialog; from then on
     * startRewardedFlow skips the dialog.
     */
    private const val PREF_REWARDED_VIDEO_APPROVED = "rewardedVideoApproved"

    internal var mAdAdapter: AdAdapterInterface? = null
    internal var mBannerListener: BannerListener? = null
    internal var mNativeListener: NativeListener? = null
    internal var mInterstitialListener: InterstitialListener? = null
    internal var mRewardedListener: RewardedListener? = null
    internal var mAppOpenAdsListener: AppOpenAdsListener? = null

    /**
     * Set by the rewarded onEarned callback and cleared at the start of each rewarded attempt;
     * onClosed reads it to decide whether to report a reward.
     */
    internal var mUserEarned = false
    private var mPref: SharedPreferences? = null

    /**
     * Counts interstitials the adapter reported as shown; while it is 0 the user-action rule is
     * skipped, so the first interstitial is limited only by the time rule.
     */
    private var mInterstitialShowAmount = 0
    internal var mConfig: Config = Config()
    /**
     * App-level switch combined with Config.customAdsAllowChecker in isAdsAllowed.
     */
    private var mAdsAllowed = true
    private var mTrackerInfo: TrackerInfo? = null
    /**
     * Read by the click rule in showInterstitialAd and reset to 0 after each successful
     * interstitial.
     */
    private var mUserActionsAmount = 0
    private var mAdEventListener: EventListener? = null
    private var mAdLoadingDialog: AlertDialog? = null
    /**
     * Set by the loading dialog's cancel button and checked in showRewardedVideoIfPossible, so an
     * ad that becomes ready after cancel is not shown.
     */
    private var mRewardCancelled = false

    /**
     * Time of the last interstitial close, or of a stubbed show; -1 means none yet, which makes
     * "now - (-1)" large enough to pass the duration rule.
     */
    internal var mLastInterHiddenTime = -1L

    init {
        // Runs once, when the object is first accessed, so logging is set up before any other
        // member runs.
        Timber.plant(LogTree)
    }

    override fun init(activity: Activity, adAdapter: AdAdapterInterface, config: Config?) {
        // A second call returns here, so the adapter and config from the first call stay; a config
        // passed later is ignored.
        if (isInitialized()) return

        Timber.i("AdAdapter is initializing")
        mAdAdapter = adAdapter
        // A null config keeps the current value, which is the default Config() unless init already
        // set one.
        config?.let { mConfig = it }
        // Tracker info set before init is applied here; after init, setTrackerInfo passes it to
        // the adapter directly.
        mTrackerInfo?.let { adAdapter.applyTrackerInfo(it) }

        // Wrappers are registered before initSdk, so adapter callbacks raised during or after SDK
        // start are forwarded.
        setAdapterListener()

        val tStart = System.currentTimeMillis()
        adAdapter.initSdk(activity, object : SdkInitListener {
            override fun onInitialized() {
                val tEnd = System.currentTimeMillis()
                Timber.i(":::Mediator SDK waiting time = ${tEnd - tStart} ms")

                // Ads are cached only once the SDK reports it is ready, and only when the config
                // asks for it.
                if (mConfig.cacheAdsOnInit) {
                    cacheAdsIfNecessary(activity)
                }
            }
        })
    }

    override fun getAdapter(): AdAdapterInterface? {
        return mAdAdapter
    }

    override fun getConfig(): Config {
        return mConfig
    }

    /**
     * Registers one wrapper per ad kind on the adapter. Each wrapper logs and forwards to
     * whichever app listener is stored at that moment, so app listeners can be swapped later
     * without touching the adapter. Banner, native and app-open callbacks are dropped while ads
     * are not allowed; interstitial callbacks always pass.
     */
    private fun setAdapterListener() {
        mAdAdapter?.setInterstitialListener(object : InterstitialListener {
            override fun onLoaded() {
                Timber.i("Interstitial is loaded")
                mInterstitialListener?.onLoaded()
            }

            override fun onOpened() {
                Timber.i("Interstitial is opened")
                mInterstitialListener?.onOpened()
            }

            override fun onClosed() {
                Timber.i("Interstitial is closed")
                // This timestamp drives the noInterstitialDuration rule in showInterstitialAd.
                mLastInterHiddenTime = System.currentTimeMillis()
                mInterstitialListener?.onClosed()
            }
        })

        mAdAdapter?.setBannerListener(object : BannerListener {
            override fun onLoaded() {
                Timber.i("Banner is loaded")
                if (isAdsAllowed()) {
                    mBannerListener?.onLoaded()
                }
            }
        })

        mAdAdapter?.setNativeListener(object : NativeListener {
            override fun onLoaded() {
                Timber.i("Native is loaded")
                if (isAdsAllowed()) {
                    mNativeListener?.onLoaded()
                }
            }
        })

        mAdAdapter?.setAppOpenAdsListener(object : AppOpenAdsListener {
            override fun onLoaded() {
                Timber.i("AppOpenAds is loaded")
                if (isAdsAllowed()) {
                    mAppOpenAdsListener?.onLoaded()
                }
            }

            override fun onFailedToLoad() {
                Timber.i("AppOpenAds is failed to load")
                if (isAdsAllowed()) {
                    mAppOpenAdsListener?.onFailedToLoad()
                }
            }
        })


        mAdAdapter?.setEventListener(object : EventListener {
            override fun onEvent(event: AdEvent, extra: String?) {
                // Adapter events go through regEvent, so they are logged and reach the app's event
                // listener like the manager's own events.
                regEvent(event, extra)
            }
        })
    }

    /**
     * Cache Ads, depends on config options
     */
    override fun cacheAdsIfNecessary(activity: Activity) {
        if (!isAdsAllowed()) return
        // Prepares every AdType value in declaration order; with no adapter nothing happens.
        mAdAdapter?.let { adapter ->
            for (adType in AdAdapterInterface.AdType.values()) {
                adapter.prepareAd(activity, adType)
            }
        }
    }

    override fun destroyAd(adType: AdAdapterInterface.AdType) {
        mAdAdapter?.destroyAd(adType)
    }

    /**
     * Ad network debug activity
     */
    override fun showNetworkDebugActivity(activity: Activity) {
        mAdAdapter?.showNetworkDebugActivity(activity)
    }

    /**
     * @return false - ads are disabled by developer
     */
    override fun isAdsAllowed(): Boolean {
        // A null checker counts as allowed; otherwise it is called on every check. Example:
        // mAdsAllowed true and a checker returning false gives false.
        return mAdsAllowed && mConfig.customAdsAllowChecker.let { it == null || it() }
    }

    /**
     * @return false - If mAdAdapter is not set by developer
     */
    override fun isInitialized(): Boolean {
        // Initialization is judged only by the adapter being set, which happens before the SDK
        // finishes starting.
        return mAdAdapter != null
    }

    /**
     * @param adsAllowed - false - ads are disabled by developer
     */
    override fun setAdsAllowed(adsAllowed: Boolean) {
        mAdsAllowed = adsAllowed
    }

    override fun isAdReady(activity: Activity, adType: AdAdapterInterface.AdType): Boolean {
        if (!isAdsAllowed()) return false
        // Not ready when ads are disallowed or there is no adapter.
        return mAdAdapter?.isAdReady(activity, adType) ?: false
    }

    override fun getTrackerInfo(): TrackerInfo? {
        return mTrackerInfo
    }

    override fun setTrackerInfo(trackerInfo: TrackerInfo) {
        mTrackerInfo = trackerInfo
        // Stored as well as applied, so an init that comes later can apply it.
        mAdAdapter?.applyTrackerInfo(trackerInfo)
    }

    override fun isFullscreenAdShowing() = mAdAdapter?.isFullscreenAdShowing() ?: false

    /**
     * Collecting statistic of clicks. Don't used for analytics.
     * Purpose: to reduce number of showing inter.
     */
    override fun registerUserAction() {
        // The count is read by the click rule in showInterstitialAd.
        mUserActionsAmount += 1
        Timber.i("Registered user action. Total amount = $mUserActionsAmount")
    }

    override fun resetUserActionsCounter() {
        mUserActionsAmount = 0
        Timber.i("Reset user actions counter to 0")
    }

    override fun setAdEventsListener(adEventListener: EventListener?) {
        mAdEventListener = adEventListener
    }

    private fun getPref(context: Context): SharedPreferences {
        if (mPref == null) {
            // Cached on first use and built from the application context, so the preferences do
            // not keep the activity.
            mPref = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
        }
        return mPref!!
    }

    internal fun regEvent(adEvent: AdEvent, extra: String? = null) {
        if (extra == null) {
            Timber.i("adEvent: $adEvent")
        } else {
            Timber.i("adEvent: $adEvent extra=$extra")
        }
        // Every manager and adapter event reaches the app through this single listener, if one is
        // set.
        mAdEventListener?.onEvent(adEvent, extra)
    }

    /**
     * @return null - ads are disabled by developer
     */
    override fun getNativeAd(
        activity: Activity,
        adSize: AdAdapterInterface.NativeAdSize,
        placement: String?
    ): View? {
        // Returns null when ads are disallowed or when no adapter is set.
        if (!isAdsAllowed()) return null

        return mAdAdapter?.getNativeAd(activity, adSize, placement)
    }

    override fun setNativeListener(nativeListener: NativeListener?) {
        mNativeListener = nativeListener
    }

    /**
     * Applies rules of [Config.noInterstitialDuration] and [Config.noInterstitialClicks]
     */
    override fun showInterstitialAd(activity: Activity, placement: String?): Boolean {
        // The checks run in a fixed order and the first one that fails returns false without
        // showing anything.
        if (!isAdsAllowed()) return false
        if (!isInitialized()) return false

        // Too often
        if (System.currentTimeMillis() - mLastInterHiddenTime < mConfig.noInterstitialDuration) {
            // Example: noInterstitialDuration 30000 and the last close 10000 ms ago gives 10000 <
            // 30000, so the show is skipped.
            Timber.i("Skipped inter showing, because too often")
            return false
        }

        // Not enough actions
        if (mInterstitialShowAmount > 0 && mUserActionsAmount < mConfig.noInterstitialClicks) {
            // Example: after one shown interstitial, with noInterstitialClicks 3 and two
            // registered actions, 2 < 3 skips the show.
            Timber.i("Skipped inter showing, because not enough user actions")
            return false
        }

        // Reward/AppOpenAds is showing
        if (isFullscreenAdShowing()) {
            Timber.i("Skipped Interstitial because fullscreen ad is showing")
            return false
        }

        // With the stub on and an interstitial ready, a toast replaces the ad and the close time
        // is set as if it had been shown; the show and action counters are left unchanged.
        if (mConfig.stubInterstitial && (mAdAdapter?.isAdReady(activity, AdAdapterInterface.AdType.INTERSTITIAL) == true)) {
            Timber.i("Inter debug stub... but showing is fixed")
            Toast.makeText(activity, R.string.debug_stubInterstitial, Toast.LENGTH_SHORT).show()
            mLastInterHiddenTime = System.currentTimeMillis()
            return true
        }


        val success = mAdAdapter?.showInterstitial(activity, placement) ?: false

        if (success) {
            // Only a show the adapter reports as successful advances the counter and restarts the
            // click count.
            mInterstitialShowAmount += 1
            resetUserActionsCounter() // show inter -> reset clicks counter
        }
        return success
    }

    override fun setInterstitialListener(interstitialListener: InterstitialListener?) {
        mInterstitialListener = interstitialListener
    }

    override fun showBannerIfPossibleOrHide(
        activity: Activity,
        vgContainer: ViewGroup,
        placement: String?,
        forceShow: Boolean
    ) {
        // With no adapter nothing happens; forceShow shows the banner even while ads are
        // disallowed.
        mAdAdapter?.apply {
            // remove if disabled
            if (!isAdsAllowed() && !forceShow)
                removeBanner(activity, vgContainer)
            else
                showBanner(activity, vgContainer, placement)
        }
    }

    override fun hideBanner(activity: Activity, vgContainer: ViewGroup) {
        mAdAdapter?.removeBanner(activity, vgContainer)
    }

    override fun setBannerListener(bannerListener: BannerListener?) {
        mBannerListener = bannerListener
    }

    override fun allowBannerAutoRefreshing(allow: Boolean) {
        mAdAdapter?.allowBannerAutoRefreshing(allow)
    }

    /**
     * If [skipApprove] == false and [Config.showRewardedApproveDialog] == true,
     * and we didn't ask user about rewarded video then hint him dialog.
     * If user still wants rewarded video then call our method
     * [waitAndWatchRewardedVideo]
     */
    override fun startRewardedFlow(
        activity: Activity,
        skipApprove: Boolean,
        placement: String?,
        rewardedListener: RewardedListener?
    ) {
        // These early returns leave the listener uncalled and the stored listener unchanged.
        if (!isAdsAllowed()) return
        if (!isInitialized()) return

        // Reward/AppOpenAds is showing
        if (isFullscreenAdShowing()) {
            Timber.i("Skipped Rewarded video because fullscreen ad is showing")
            return
        }

        // Stored before the branch so the dialog's cancel and later loading and showing callbacks
        // reach it; a new flow replaces the previous listener.
        mRewardedListener = rewardedListener

        // The dialog appears only when the caller does not skip it, the config enables it, and the
        // user has not yet approved it.
        if (!skipApprove && mConfig.showRewardedApproveDialog && !getPref(activity).getBoolean(PREF_REWARDED_VIDEO_APPROVED, false)) {
            showRewardedVideoApprovingDialog(activity, placement)
        } else {
            if (mConfig.stubRewarded && (mAdAdapter?.isAdReady(activity, AdAdapterInterface.AdType.REWARDED_VIDEO) == true)) {
                // The stub reports the reward at once through the passed listener, with no loading
                // or showing.
                rewardedListener?.onEarnedAndClosed()
                Toast.makeText(activity, R.string.debug_stubRewarded, Toast.LENGTH_SHORT).show()
                return
            }

            waitAndWatchRewardedVideo(activity, placement)
        }
    }

    private fun showRewardedVideoApprovingDialog(activity: Activity, placement: String?) {
        regEvent(AdEvent.MANAGER_REWARD_APPROVE_DIALOG_SHOWN)
        // The dialog cannot be cancelled, so only its buttons close it. OK starts loading and
        // saves the approval, Cancel reports an error, and either way the dismissal counts as a
        // user action.
        AlertDialog.Builder(activity)
            .setIcon(R.drawable.ic_rewarded_video)
            .setTitle(R.string.main_rewardedVideo_title)
            .setMessage(R.string.main_rewardedVideo_msg)
            .setCancelable(false)
            .setPositiveButton(R.string.action_okNoRemind) { _, _ ->
                regEvent(AdEvent.MANAGER_REWARD_APPROVE_DIALOG_OK)
                // This path goes straight to loading, without the stubRewarded check made in
                // startRewardedFlow.
                waitAndWatchRewardedVideo(activity, placement)

                // Don't ask again
                getPref(activity).edit().putBoolean(PREF_REWARDED_VIDEO_APPROVED, true).apply()
            }
            .setNegativeButton(android.R.string.cancel) { _, _ ->
                regEvent(AdEvent.MANAGER_REWARD_APPROVE_DIALOG_CANCEL)
                mRewardedListener?.onError("Cancelled by user")
            }
            .setOnDismissListener { registerUserAction() }
            .show()
    }

    /**
     * Download rewarded video try show it immediately
     */
    private fun waitAndWatchRewardedVideo(activity: Activity, placement: String?) {
        // If user approve both these variables will reset. If not approve still the same
        mRewardCancelled = false
        // Both flags are cleared for each attempt, so a cancel or reward from an earlier attempt
        // does not carry over.
        mUserEarned = false

        // The listener is registered before prepareRewardedAd so no loading callback is missed;
        // onReady and onError unregister it so a later load does not resume this flow.
        mAdAdapter?.setRewardedAdLoadingListener(object : RewardedAdLoadingListener {
            override fun onLoading() {
                // UI work is skipped once the activity is finishing.
                if (activity.isFinishing) return
                showRewardLoadingDialog(activity)
            }


            override fun onReady() {
                mAdAdapter?.setRewardedAdLoadingListener(null)

                if (activity.isFinishing) return
                showRewardedVideoIfPossible(activity, placement)
            }

            override fun onError() {
                mAdAdapter?.setRewardedAdLoadingListener(null)
                // The error reaches the app before the finishing check, so it is reported even
                // when no UI is shown.
                mRewardedListener?.onError("Can't load ad")

                if (activity.isFinishing) return
                hideRewardLoadingDialog()
                Toast.makeText(
                    activity,
                    "Can't load ad, try again later",
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
        mAdAdapter?.prepareRewardedAd(activity)
    }

    internal fun showRewardLoadingDialog(activity: Activity) {
        // The dialog stays in mAdLoadingDialog until it is dismissed. It is closed by the ad
        // opening, by an error, or by the cancel button.
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.dialog_animation_loading, null, false)
        // The dialog is kept in mAdLoadingDialog, until it is dismissed, so hideRewardLoadingDialog
        // can dismiss it from the adapter callbacks.
        mAdLoadingDialog = MaterialAlertDialogBuilder(activity)
            .setCancelable(false)
            .setView(view)
            .setNegativeButton(android.R.string.cancel) { _, _ ->
                mRewardCancelled = true
                // Unregistering stops onReady from showing the ad; mRewardCancelled covers a show
                // that has already been requested.
                mAdAdapter?.setRewardedAdLoadingListener(null)
            }
            .setOnDismissListener { if (mAdLoadingDialog === it) mAdLoadingDialog = null }
            .show()
    }

    internal fun hideRewardLoadingDialog() {
        // Only dismisses the dialog; the field is cleared by the dismiss listener, which clears it
        // only if it still holds that same dialog, so a newer loading dialog is not lost.
        mAdLoadingDialog?.let { dialog ->
            if (dialog.isShowing)
                dialog.dismiss()
        }
    }

    internal fun showRewardedVideoIfPossible(activity: Activity, placement: String?) {
        // User has been cancelled this operation, so do not show anything
        if (mRewardCancelled) return

        mAdAdapter?.showRewardedVideo(activity, placement, object : RewardedAdEarningListener {
            override fun onOpened() {
                // The loading dialog stays up until the ad actually opens.
                hideRewardLoadingDialog()
            }

            override fun onClosed() {
                // Client must get {@link RewardedListener#onEarnedAndClosed()}
                // only after ad is closed
                if (mUserEarned) {
                    // The reward is reported only when onEarned came before close; a close without
                    // earning reports nothing to the listener.
                    mRewardedListener?.onEarnedAndClosed()
                }
            }

            override fun onEarned() {
                mUserEarned = true
            }

            override fun onError() {
                hideRewardLoadingDialog()
                Toast.makeText(
                    activity,
                    "Can't show ad, try again later",
                    Toast.LENGTH_SHORT
                ).show()
                // The error reaches the app after the dialog is hidden and the toast is shown.
                mRewardedListener?.onError("Can't show ad")
            }
        })
    }

    // ------------------------------
    // Interactive ads: appOpenAds
    // ------------------------------

    override fun showAppOpenAds(activity: Activity, placement: String?): Boolean {
        if (!isAdsAllowed()) return false
        if (!isInitialized()) return false

        // Reward/AppOpenAds is showing
        if (isFullscreenAdShowing()) {
            Timber.i("Skipped AppOpenAds because fullscreen ad is showing")
            return false
        }

        // Same stub pattern as interstitials. Setting mLastInterHiddenTime here also delays the
        // next interstitial by noInterstitialDuration.
        if (mConfig.stubAppOpenAds && (mAdAdapter?.isAdReady(activity, AdAdapterInterface.AdType.APP_OPEN_ADS) == true)) {
            Timber.i("Inter debug stub... but showing is fixed")
            Toast.makeText(activity, R.string.debug_stubAppOpenAds, Toast.LENGTH_SHORT).show()
            mLastInterHiddenTime = System.currentTimeMillis()
            return true
        }

        // Unlike interstitials, no counters change after an app-open show.
        return mAdAdapter?.showAppOpenAds(activity, placement) ?: false
    }

    override fun setAppOpenAdsListener(appOpenAdsListener: AppOpenAdsListener?) {
        mAppOpenAdsListener = appOpenAdsListener
    }
}
