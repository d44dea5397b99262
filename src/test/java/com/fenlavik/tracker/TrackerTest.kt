/*
 * Robolectric tests of FenlavikTracker against the BackendServer that TestVpnApplication starts,
 * plus servers made inside single tests. Before each test, setUp lets the app's own tracker finish
 * its install, clears the tracker's preferences and MyLog's items, then start() drops the
 * singleton through fresh() and calls VpnApplication's private initTracker, as on a first launch.
 * HTTP runs off the main thread while timers wait on the main looper, so tests advance time with
 * idle(ms) and poll with await, which alternates idling and sleeping. Outcomes are read from MyLog
 * lines, the preferences file and the requests each server recorded; tearDown restores the
 * ConfigManager values tests change.
 */
package com.fenlavik.tracker

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.fenlavik.android.AdManager
import com.fenlavik.tracker.api.InstallApi
import com.fenlavik.tracker.lib.MyLog
import com.sellanor.android.ConfigManager
import com.sellanor.android.TestVpnApplication
import com.sellanor.android.VpnApplication
import com.sellanor.backend.BackendServer
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class TrackerTest {
    /**
     * The test application is TestVpnApplication, a VpnApplication.
     */
    private val app: VpnApplication = ApplicationProvider.getApplicationContext()
    /**
     * Shared for the whole JVM, so its records include installs from earlier tests; helpers filter
     * them by install guid.
     */
    private val backend = TestVpnApplication.backend
    /**
     * The tracker's preferences file; tests read what it stored and write values it will load.
     */
    private val pref = app.getSharedPreferences("com.fenlavik.tracker", Context.MODE_PRIVATE)
    /**
     * A getter, so each read returns the current singleton, the new one after start().
     */
    private val tracker get() = FenlavikTracker.getInstance()
    private val backendUrl = ConfigManager.backendUrl
    private val facebookAppId = ConfigManager.facebookAppId
    private val sku = SkuDetails("""{"productId":"vip","type":"subs","price":"$1"}""")

    @Before
    fun setUp() {
        // The app's own tracker has sent its install; once it is done, the test starts as on a first launch.
        await { tracker.installGuid != null }
        // commit() writes at once, so the next tracker starts with empty preferences.
        pref.edit().clear().commit()
        MyLog.sLogItems.clear()
        start()
    }

    @After
    fun tearDown() {
        ConfigManager.backendUrl = backendUrl
        ConfigManager.facebookAppId = facebookAppId
    }

    /** A new tracker singleton, not yet initialized; what earlier trackers queued or had in flight is dropped. */
    private fun fresh() {
        // Waits while any thread still has InstallApi on its stack, so no request of the old
        // tracker is running when it is dropped.
        while (Thread.getAllStackTraces().keys.any { t -> t.stackTrace.any { it.className.startsWith(InstallApi::class.java.name) } }) {
            Thread.sleep(10)
        }
        // Discards every task earlier trackers posted to the main looper.
        shadowOf(Looper.getMainLooper().queue).reset()
        TestVpnApplication.dropTracker()
    }

    /** An app start: the app initializes a fresh tracker. */
    private fun start() {
        fresh()
        // Invokes VpnApplication's private initTracker on the running application by reflection.
        VpnApplication::class.java.getDeclaredMethod("initTracker").apply { isAccessible = true }.invoke(app)
    }

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

    /** Idles the main looper until [done], giving the background HTTP up to 10 s. */
    private fun await(done: () -> Boolean) {
        // 500 rounds of idle plus a 20 ms sleep give about 10 s before the test fails.
        repeat(500) {
            idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    private fun logged(text: String) = MyLog.sLogItems.count { it.contains(text) }
    /**
     * Keeps the instance read now and waits on it, returning its guid.
     */
    private fun installed(): String = tracker.let { t -> await { t.installGuid != null }; t.installGuid }
    /**
     * First install record with this guid; throws if the server holds none.
     */
    private fun install(server: BackendServer, guid: String) = server.installs.first { it.getString("install_guid") == guid }
    private fun alives(guid: String) = backend.alives.filter { it.getString("install_guid") == guid }
    private fun purchases(server: BackendServer, guid: String) = server.purchases.filter { it.getString("install_guid") == guid }
    /**
     * Purchases the server hasn't taken yet, stored as a JSON object keyed by purchase token; "{}"
     * when the key is absent.
     */
    private fun pending() = JSONObject(pref.getString("pendingPurchases", "{}")!!)
    /**
     * Order id and token both derive from token, e.g. "t1" gives order GPA.t1 and token t1.
     */
    private fun purchase(token: String) =
        Purchase("""{"orderId":"GPA.$token","productId":"vip","purchaseToken":"$token","purchaseTime":1}""", "sig")

    @Test
    fun firstStartSendsInstallAndStoresWhatServerAnswers() {
        val guid = installed()
        val sent = install(backend, guid)
        // sends counts how often this install reached the server; 1 here.
        assertEquals(1, sent.getInt("sends"))
        assertEquals(app.packageName, sent.getJSONObject("install").getJSONObject("app").getString("package_name"))
        assertEquals(guid, pref.getString("installGuid", null))
        // The server's answer is stored: source and campaign -1, audience organic; the default 0
        // would reveal a missing key.
        assertEquals(-1, pref.getInt("sourceId", 0))
        assertEquals(-1, pref.getInt("campaignId", 0))
        assertEquals("organic", pref.getString("audience", null))
        assertEquals(guid, AdManager.getTrackerInfo()!!.installGuid)
        // Five seconds on, the first alive is sent with the stored audience.
        idle(5_000)
        await { alives(guid).size == 1 }
        assertEquals("organic", alives(guid)[0].getString("audience"))
    }

    @Test
    fun laterStartLoadsFromPreferencesAndSendsNoInstall() {
        val guid = installed()
        val installs = backend.installs.size
        // A second start must load the guid and its data from preferences.
        start()
        assertEquals(guid, tracker.installGuid)
        assertEquals("organic", tracker.audience)
        assertEquals(-1, tracker.campaignId)
        // Gives the start the full external SDK timeout plus 200 ms for any request, then checks
        // that no install was added or resent.
        idle(ConfigManager.externalSdkTimeoutMillis)
        Thread.sleep(200)
        idle()
        assertEquals(installs, backend.installs.size)
        assertEquals(1, install(backend, guid).getInt("sends"))
    }

    @Test
    fun failingServerRetriesInstallAndKeepsPurchaseUntilTaken() {
        // Started and stopped at once, so its port is free and refuses connections.
        val down = BackendServer.start(0)
        val port = down.port
        ConfigManager.backendUrl = down.baseUrl
        down.stop()
        start()
        tracker.registerPurchase(purchase("t1"), sku)
        // Sending the install fails and a retry is scheduled 5 s later; the purchase, registered
        // before any guid, stays pending.
        await { logged("Retry after 5000 ms") >= 1 }
        idle(5_000)
        assertTrue(pending().has("t1"))
        assertNull(tracker.installGuid)
        // The server comes back on the same port, so the retries reach it.
        val up = BackendServer.start(port)
        try {
            // retries go on every 5 s (later 10 s, 20 s, ...) until the server answers
            await { idle(1_000); tracker.installGuid != null }
            val guid = tracker.installGuid
            assertEquals(1, up.installs.size)
            // After the install the purchase is still pending; the next start sends it, and it
            // then leaves pending.
            assertTrue(pending().has("t1"))
            start()
            await { purchases(up, guid).isNotEmpty() }
            assertEquals("t1", purchases(up, guid)[0].getJSONObject("purchase").getString("purchaseToken"))
            await { !pending().has("t1") }
        } finally {
            up.stop()
        }
    }

    @Test
    fun successWithoutGuidIsSentAgainOnNextStart() {
        // Answers every request with success but no guid.
        val noGuid = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        noGuid.createContext("/") { ex ->
            ex.sendResponseHeaders(200, 0)
            ex.responseBody.use { it.write("""{"success":true}""".toByteArray()) }
        }
        noGuid.start()
        try {
            ConfigManager.backendUrl = "http://127.0.0.1:${noGuid.address.port}"
            start()
            // Such an answer is not taken as an install; a retry is scheduled.
            await { logged("Retry after 5000 ms") >= 1 }
        } finally {
            noGuid.stop(0)
        }
        // Back to the real backend before the next start, which installs and stores the guid.
        ConfigManager.backendUrl = backendUrl
        start()
        val guid = installed()
        assertEquals(guid, pref.getString("installGuid", null))
    }

    @Test
    fun registerPurchaseBeforeAndAfterGuid() {
        // Registered before the tracker has a guid, so it is only kept.
        tracker.registerPurchase(purchase("t2"), sku)
        assertNull(tracker.installGuid)
        val guid = installed()
        // Not sent right after the install; 5 s later it is.
        assertTrue(purchases(backend, guid).isEmpty())
        idle(5_000)
        await { purchases(backend, guid).size == 1 }
        // With a guid known, the second purchase is sent with its sku details.
        tracker.registerPurchase(purchase("t3"), sku)
        await { purchases(backend, guid).size == 2 }
        assertEquals("vip", purchases(backend, guid)[1].getJSONObject("sku_details").getString("productId"))
        // Both purchases leave pending once taken.
        await { pending().length() == 0 }
    }

    @Test
    fun campaignPollingPicksUpLaterCampaign() {
        val guid = installed()
        idle(5_000)
        await { alives(guid).size == 1 }
        // The server now assigns source 3 and campaign 7; a minute later the tracker's poll picks
        // them up.
        backend.setCampaign(guid, 3, 7)
        idle(60_000)
        await { tracker.campaignId == 7 }
        assertEquals(3, tracker.sourceId)
        // The new campaign reaches the tracker, the preferences, AdManager's tracker info and the
        // next alive.
        assertEquals(7, pref.getInt("campaignId", 0))
        assertEquals(7, AdManager.getTrackerInfo()!!.campaignId)
        idle(5_000)
        await { alives(guid).size == 2 }
        assertEquals(7, alives(guid)[1].getInt("campaign_id"))
    }

    @Test
    fun callsBeforeInitializeAreRefusedAndStoredDataIsLoaded() {
        // Only fresh(), so initTracker hasn't run on this singleton.
        fresh()
        assertNull(tracker.installReferrer)
        assertNull(tracker.facebookDeeplink)
        tracker.setAppodealSessionId("s0")
        tracker.dumpInfo()
        // Each of the four calls above logs that the SDK is not initialized.
        assertEquals(4, logged("SDK is not initialized"))
        start()
        idle()
        assertNull(tracker.installReferrer) // no Play Store here
        assertEquals("", tracker.facebookDeeplink) // no deferred deep link
        // Written before the next start, which must load both values from preferences.
        pref.edit().putString("gpReferrer", "utm_source=ads").putString("fbDeeplink", "app://promo").commit()
        start()
        assertEquals("utm_source=ads", tracker.installReferrer)
        assertEquals("app://promo", tracker.facebookDeeplink)
        val guid = installed()
        tracker.dumpInfo()
        // dumpInfo lists installGuid on its own line; the refused call earlier added none.
        assertEquals(1, logged("installGuid=$guid\n"))
        assertEquals(1, logged("pendingPurchases={}"))
    }

    @Test
    fun appodealSessionIdChangesAliveData() {
        val guid = installed()
        idle(5_000)
        // The first alive after 5 s; a new session id makes the next one go out carrying it.
        await { logged("Alive sent") == 1 }
        tracker.setAppodealSessionId("s1")
        idle(5_000)
        await { logged("Alive sent") == 2 }
        assertEquals("s1", alives(guid)[1].getString("appodeal_session_id"))
        // The same id again: the tracker logs that alive is up to date and the server still holds
        // 2.
        tracker.setAppodealSessionId("s1")
        idle(5_000)
        assertEquals(1, logged("Alive is up to date"))
        assertEquals(2, alives(guid).size)
    }

    @Test
    fun requestWindowOfTenDays() {
        // The setUp start lies inside the ten-day window, so one request round was allowed.
        assertEquals(1, logged("event at_requestAllowed"))
        idle()
        // Google Play found nothing, so another round is asked for an hour later
        assertEquals(1, logged("event at_externalSdks_scheduledRequest"))
        // The repeated round runs an hour later, making initExternalSdk appear twice.
        idle(TimeUnit.HOURS.toMillis(1))
        assertEquals(2, logged("initExternalSdk"))

        MyLog.sLogItems.clear()
        // A first init time 11 days back puts this start outside the window: no request allowed,
        // no referrer or deep link lookup, only one initExternalSdk.
        pref.edit().putLong("sdkFirstInitTime", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(11)).commit()
        start()
        idle(TimeUnit.HOURS.toMillis(1))
        assertEquals(0, logged("event at_requestAllowed"))
        assertEquals(0, logged("Install referrer response"))
        assertEquals(0, logged("No deferred deep link"))
        assertEquals(1, logged("initExternalSdk"))
    }

    @Test
    fun installWaitsForEveryExternalResponse() {
        // Google Play answered at once; Facebook's answer is still queued
        assertEquals(0, logged("at_externalSdks_initialized"))
        assertEquals(0, logged("Trying to send install"))
        idle()
        assertEquals(1, logged("at_externalSdks_initialized"))
        assertEquals(1, logged("Trying to send install"))
        // without Facebook, Google Play's answer alone completes the round
        ConfigManager.facebookAppId = null
        // the install in flight is answered before the next start
        await { tracker.installGuid != null }
        MyLog.sLogItems.clear()
        start()
        // With facebookAppId null, the round ends during start itself, before any idle.
        assertEquals(1, logged("at_externalSdks_initialized"))
    }

    @Test
    fun newExternalDataForcesResendOfKnownInstall() {
        val guid = installed()
        val installs = backend.installs.size
        // a later round brings new data (as a deep link found by Facebook would)
        FenlavikTracker::class.java.getDeclaredMethod("onComponentInitFinished", Boolean::class.javaPrimitiveType)
            .apply { isAccessible = true }.invoke(tracker, true)
        // Calling the private onComponentInitFinished(true), a round ending with new data, sets
        // installSentTime to -1, marking the known install unsent.
        assertEquals(-1L, pref.getLong("installSentTime", 0))
        idle(30_000)
        // Within 30 s the same install is sent again: sends becomes 2, a sent time is stored, the
        // guid stays and no new install record appears.
        await { install(backend, guid).getInt("sends") == 2 }
        await { pref.getLong("installSentTime", -1) > 0 }
        assertEquals(guid, tracker.installGuid)
        assertEquals(installs, backend.installs.size)
    }
}
