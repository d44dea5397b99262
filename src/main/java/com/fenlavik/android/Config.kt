/*
 * Holds mutable ad settings for AdManagerInterface.init; every field has a default, so Config()
 * works as is.
 */
package com.fenlavik.android

data class Config(
    var stubInterstitial: Boolean = false,
    var stubRewarded: Boolean = false,
    var stubAppOpenAds: Boolean = false,
    var cacheAdsOnInit: Boolean = true,

    var noInterstitialDuration: Long = 0L,

    var noInterstitialClicks: Long = 0L,

    var showRewardedApproveDialog: Boolean = false,

    var customAdsAllowChecker: (() -> Boolean)? = null,
)
