package com.sellanor.android

import com.fenlavik.android.AdManager
import com.fenlavik.android.Config
import com.fenlavik.tracker.FenlavikTracker
import android.Manifest
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.sellanor.backend.BackendServer
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The app as it runs in tests: its server settings point at one backend replacement started on
 * this machine for the whole test JVM. Each test's Application starts as a new process would:
 * the singletons that outlive it in the test JVM begin anew, on a device that is online, where the
 * user has allowed notifications.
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
        dropTracker()
        VpnApplication.sIsDebugMode = false
        val cm = getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        shadowOf(this).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        super.onCreate()
    }

    companion object {
        val backend: BackendServer by lazy { BackendServer.start(0) }

        /** Drops the tracker singleton, detached from its app, so that answers still in flight reach no app that is gone. */
        fun dropTracker() {
            val field = FenlavikTracker::class.java.getDeclaredField("sFenlavikTracker").apply { isAccessible = true }
            (field.get(null) as FenlavikTracker?)?.setActionListener(null)
            field.set(null, null)
        }
    }
}
