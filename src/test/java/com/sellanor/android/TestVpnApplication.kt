package com.sellanor.android

import com.fenlavik.android.AdManager
import com.fenlavik.android.Config
import com.fenlavik.tracker.FenlavikTracker
import com.sellanor.backend.BackendServer

/**
 * The app as it runs in tests: its server settings point at one backend replacement started on
 * this machine for the whole test JVM. Each test's Application starts as a new process would:
 * the singletons that outlive it in the test JVM begin anew.
 */
class TestVpnApplication : VpnApplication() {
    override fun onCreate() {
        ConfigManager.backendUrl = backend.baseUrl
        ConfigManager.googleCheckUrl = "${backend.baseUrl}/ping"
        ConfigManager.facebookCheckUrl = "${backend.baseUrl}/ping"
        AdManager.mAdAdapter = null
        AdManager.mConfig = Config()
        AdManager.mLastInterHiddenTime = -1L
        AdManager.setAdsAllowed(true)
        AdManager.resetUserActionsCounter()
        for ((f, v) in listOf("mPref" to null, "mTrackerInfo" to null, "mInterstitialShowAmount" to 0)) {
            AdManager::class.java.getDeclaredField(f).apply { isAccessible = true }.set(null, v)
        }
        FenlavikTracker::class.java.getDeclaredField("sFenlavikTracker").apply { isAccessible = true }.set(null, null)
        VpnApplication.sIsDebugMode = false
        super.onCreate()
    }

    companion object {
        val backend: BackendServer by lazy { BackendServer.start(0) }
    }
}
