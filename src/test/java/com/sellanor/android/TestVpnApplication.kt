package com.sellanor.android

import com.sellanor.backend.BackendServer

/**
 * The app as it runs in tests: its server settings point at one backend replacement started on
 * this machine for the whole test JVM.
 */
class TestVpnApplication : VpnApplication() {
    override fun onCreate() {
        ConfigManager.backendUrl = backend.baseUrl
        ConfigManager.googleCheckUrl = "${backend.baseUrl}/ping"
        ConfigManager.facebookCheckUrl = "${backend.baseUrl}/ping"
        super.onCreate()
    }

    companion object {
        val backend: BackendServer by lazy { BackendServer.start(0) }
    }
}
