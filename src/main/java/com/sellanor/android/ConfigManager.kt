/*
 * Settings live in one process-wide object whose fields other code reads directly, so a change
 * takes effect at the next read. Values handed to AdManager.init or TrackerConfig are read once,
 * when those calls run. Durations are held in milliseconds, converted from minutes or seconds
 * through TimeUnit. Ad-placement chances are whole percents.
 */
package com.sellanor.android

import java.util.concurrent.TimeUnit

/**
 * The app's settings with their defaults. Servers are reached through [backendUrl], which points
 * at this machine unless set otherwise; the repair checks go to the real Google and Facebook sites.
 */
object ConfigManager {
    var backendUrl = "http://127.0.0.1:8765"
    var googleCheckUrl = "https://www.google.com/"
    var facebookCheckUrl = "https://www.facebook.com/"
    var ipHidden = false
    val debugCode = "7391"

    /**
     * 30 minutes gives 1,800,000 ms, both for the starting free time and for the time each ad
     * adds.
     */
    var initialFreeTimeMillis = TimeUnit.MINUTES.toMillis(30)
    var timePerAdMillis = TimeUnit.MINUTES.toMillis(30)

    var bannerUnitId = "banner_unit"
    var interstitialUnitId = "interstitial_unit"
    var rewardedUnitId = "rewarded_unit"
    var noInterstitialDurationMillis = TimeUnit.SECONDS.toMillis(60)
    var noInterstitialClicks = 2L
    var showRewardedApproveDialog = true

    /**
     * PlacementManager.isLucky shows an ad when Random.nextInt(100), which is 0..99, is below the
     * value: 50 passes about half the time, 0 never passes and 100 or more always passes.
     */
    var interVpnOnChance = 50
    var interVpnOffChance = 50
    var interRepairChance = 50

    var appGuid = "sellanor-vpn-android"
    var externalSdkTimeoutMillis = TimeUnit.SECONDS.toMillis(10)
    var facebookAppId: String? = "fb_app_id"
    var tenjinApiKey: String? = "tenjin_api_key"

    fun getHideIp() = ipHidden

    fun getTrackerUrl() = "$backendUrl/tracker"

    /**
     * A multi-line "name=value" dump of most settings; debugCode and the Facebook and Tenjin keys
     * are left out.
     */
    fun getPrimitiveInfo(): String {
        return "Config:\nbackendUrl=$backendUrl\ngoogleCheckUrl=$googleCheckUrl\nfacebookCheckUrl=$facebookCheckUrl\n" +
                "hideIp=$ipHidden\ninitialFreeTime=$initialFreeTimeMillis\ntimePerAd=$timePerAdMillis\n" +
                "banner=$bannerUnitId\ninterstitial=$interstitialUnitId\nrewarded=$rewardedUnitId\n" +
                "noInterstitialDuration=$noInterstitialDurationMillis\nnoInterstitialClicks=$noInterstitialClicks\n" +
                "showRewardedApproveDialog=$showRewardedApproveDialog\ninterVpnOnChance=$interVpnOnChance\n" +
                "interVpnOffChance=$interVpnOffChance\ninterRepairChance=$interRepairChance\n" +
                "appGuid=$appGuid\nexternalSdkTimeout=$externalSdkTimeoutMillis"
    }
}
