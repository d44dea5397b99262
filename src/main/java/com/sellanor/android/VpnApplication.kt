/*
 * Sets up the process-wide managers when the process starts: the ad event listener first, then
 * locale, rating, app list, premium, time and connection managers, and last the install tracker.
 * Tracker callbacks pass attribution data into AdManager and tracker events into AnalyticManager.
 * The ad SDK itself is started later through initAdManager, which needs an Activity, so it cannot
 * run from here. The companion holds a debug flag shared through the whole process.
 */
package com.sellanor.android

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.os.Build
import com.fenlavik.android.AdAdapterInterface
import com.fenlavik.android.AdEvent
import com.fenlavik.android.AdManager
import com.fenlavik.android.ApplovinAdapter
import com.fenlavik.android.Config
import com.fenlavik.android.TrackerInfo
import com.fenlavik.tracker.FenlavikTracker
import com.fenlavik.tracker.TrackerConfig
import com.sellanor.analytic.AnalyticManager
import com.sellanor.android.apps.VpnAppsManager
import com.sellanor.android.backend.VpnConnectionManager
import com.sellanor.android.monetize.PremiumManager
import com.sellanor.android.monetize.time.VpnTimeManager
import com.sellanor.android.settings.RateHelper
import com.yariksoffice.lingver.Lingver
import timber.log.Timber

open class VpnApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // AdManager plants LogTree on first use, so the app log starts here.
        AdManager.setAdEventsListener(object : AdAdapterInterface.EventListener {
            // The enum name is lowercased and prefixed, so an event named SHOWN is logged as
            // "ad_shown".
            override fun onEvent(event: AdEvent, extra: String?) {
                AnalyticManager.logEvent("ad_" + event.name.lowercase())
            }
        })
        // Each init stores the application context. VpnAppsManager.init and
        // VpnConnectionManager.init also drop their cached state, so a fresh onCreate starts them
        // clean.
        Lingver.init(this)
        RateHelper.init(this)
        VpnAppsManager.init(this)
        PremiumManager.init(this)
        VpnTimeManager.init(this)
        VpnConnectionManager.init(this)
        initTracker()
    }

    /**
     * The listener is registered before initialize because the tracker can already call back while
     * initialize is still running.
     */
    private fun initTracker() {
        val tracker = FenlavikTracker.getInstance()
        tracker.setActionListener(object : FenlavikTracker.ActionListener {
            override fun onInitFinished() {
                Timber.i("Tracker init finished")
            }

            override fun onTrackerDataAvailable() {
                // Combines this app's own versionName with the tracker's source, campaign,
                // audience and install ids into one TrackerInfo for AdManager.
                AdManager.setTrackerInfo(
                    TrackerInfo(
                        packageManager.getPackageInfo(packageName, 0).versionName,
                        tracker.sourceId, tracker.campaignId, tracker.audience, tracker.installGuid
                    )
                )
            }

            override fun onInstallReferrerAvailable() {
                // Also called while initialize still runs, before the referrer can be read.
                Timber.i("Install referrer available")
            }

            // A null segment gives a plain event log line; otherwise the segment is logged with
            // the event.
            override fun onEvent(event: String, segment: String?) {
                if (segment == null) AnalyticManager.logEvent(event)
                else AnalyticManager.logEventSegment(event, segment)
            }
        })
        // The tracker gets the app guid, "<backendUrl>/tracker" and the external SDK timeout (10 s
        // by default); either SDK key may be null.
        tracker.initialize(
            this,
            TrackerConfig(ConfigManager.appGuid, ConfigManager.getTrackerUrl(), ConfigManager.externalSdkTimeoutMillis),
            ConfigManager.facebookAppId,
            ConfigManager.tenjinApiKey
        )
    }

    /**
     * Asks for the notification permission and then starts AdManager with the AppLovin adapter,
     * the three ad unit ids and the interstitial limits from ConfigManager.
     */
    fun initAdManager(activity: Activity) {
        // MainActivity calls this as the app starts; from Android 13 the no-time notification
        // shows only with this permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // Request code 0. The answer is not awaited, so AdManager starts whether or not the
            // permission is granted.
            activity.requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
        }
        // customAdsAllowChecker is passed as a lambda, so it reads PremiumManager.isPremium()
        // whenever AdManager calls it, not once here.
        AdManager.init(
            activity,
            ApplovinAdapter(ConfigManager.bannerUnitId, ConfigManager.interstitialUnitId, ConfigManager.rewardedUnitId),
            Config(
                noInterstitialDuration = ConfigManager.noInterstitialDurationMillis,
                noInterstitialClicks = ConfigManager.noInterstitialClicks,
                showRewardedApproveDialog = ConfigManager.showRewardedApproveDialog,
                customAdsAllowChecker = { !PremiumManager.isPremium() }
            )
        )
    }

    companion object {
        @JvmField
        var sIsDebugMode = false
    }
}
