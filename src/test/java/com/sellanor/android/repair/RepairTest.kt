/*
 * Tests the repair scan and boost screens of MainActivity. setUp forces the repair interstitial
 * with a 100 chance and no gap, builds MainActivity and waits until a server gateway is known.
 * Each repair test changes one input: transport type, check URL, current gateway or the network
 * itself. It then runs scan from home's repair button and reads each card's text and the drawable
 * resource of its status icon. Icons are compared by resource id through the shadow drawable.
 */
package com.sellanor.android.repair

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.ImageView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.fenlavik.android.AdManager
import com.sellanor.android.ConfigManager
import com.sellanor.android.MainActivity
import com.sellanor.android.R
import com.sellanor.android.click
import com.sellanor.android.destination
import com.sellanor.android.idleMain
import com.sellanor.android.text
import com.sellanor.android.waitUntil
import com.sellanor.android.TestVpnApplication
import com.sellanor.android.backend.VpnConnectionManager
import com.sellanor.android.backend.VpnInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.net.ServerSocket
import java.util.concurrent.TimeUnit

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp")
class RepairTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val cm = app.getSystemService(ConnectivityManager::class.java)
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        ConfigManager.interRepairChance = 100
        AdManager.getConfig().noInterstitialDuration = 0
        AdManager.getConfig().noInterstitialClicks = 0
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The current server's gateway must be known before a scan.
        waitUntil { VpnConnectionManager.getCurrentVpnInfo()?.gateway != null }
    }

    @Test
    fun everythingReachableSucceedsShowsTheInterstitialAndOkReturnsHome() {
        // The active network is marked as Wi-Fi, which picks the wifi label.
        network(NetworkCapabilities.TRANSPORT_WIFI)
        scan()
        assertEquals(status(R.string.repair_available_network, R.string.wifi), main.text(R.id.tvNetworkType))
        assertEquals(status(R.string.repair_google, R.string.repair_success), main.text(R.id.tvGoogle))
        assertEquals(status(R.string.repair_facebook, R.string.repair_success), main.text(R.id.tvFacebook))
        // Any latency ending in digits and " ms" passes; the lambda gives the actual text when it
        // fails.
        assert(main.text(R.id.tvLatency).matches(Regex(".*\\d+ ms"))) { main.text(R.id.tvLatency) }
        assertEquals(app.getString(R.string.repair_packet_loss, "0%"), main.text(R.id.tvPacketLoss))
        assertEquals(status(R.string.repair_dns_leak, R.string.repair_secure), main.text(R.id.tvDNSLeak))
        listOf(R.id.networkStatus, R.id.websiteStatus, R.id.vpnServiceStatus, R.id.progressBarCircle)
            .forEach { assertEquals(R.drawable.ic_subtract, icon(it)) }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.okButton).visibility)
        // Only a fully passing scan logs the interstitial with placement=inter_repair.
        assertTrue(interstitialShown())
        main.click(R.id.okButton)
        assertEquals(R.id.home_dest, main.destination())
    }

    @Test
    fun oneUnreachableHostFailsItsCardAndTheScanAndBackAreaReturnsHome() {
        network(NetworkCapabilities.TRANSPORT_CELLULAR)
        // Only the Facebook check points at a closed port, so only that card fails.
        ConfigManager.facebookCheckUrl = "http://127.0.0.1:${deadPort()}/ping"
        scan()
        assertEquals(status(R.string.repair_available_network, R.string.mobile), main.text(R.id.tvNetworkType))
        assertEquals(status(R.string.repair_google, R.string.repair_success), main.text(R.id.tvGoogle))
        assertEquals(status(R.string.repair_facebook, R.string.repair_failure), main.text(R.id.tvFacebook))
        // One failed site changes the website icon and the overall circle, while the VPN service
        // icon stays ic_subtract.
        assertEquals(R.drawable.ic_round_done, icon(R.id.websiteStatus))
        assertEquals(R.drawable.ic_subtract, icon(R.id.vpnServiceStatus))
        assertEquals(R.drawable.ic_round_done, icon(R.id.progressBarCircle))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.okButton).visibility)
        // Even with a 100 chance, the failed scan shows no interstitial.
        assertFalse(interstitialShown())
        main.click(R.id.backLayout)
        assertEquals(R.id.home_dest, main.destination())
    }

    @Test
    fun unreachableVpnGatewayOrHttpErrorFailsThoseCards() {
        // The gateway is a closed port, so latency fails and DNS is reported as not secure.
        VpnConnectionManager.setCurrentVpnInfo(VpnInfo("dead", "ZZ", "Deadland", false, "127.0.0.1:${deadPort()}"))
        // A path the test backend does not serve fails the Google card, so an HTTP error counts as
        // failure.
        ConfigManager.googleCheckUrl = "${TestVpnApplication.backend.baseUrl}/no-such-page"
        scan()
        assertEquals(status(R.string.repair_google, R.string.repair_failure), main.text(R.id.tvGoogle))
        assertEquals(status(R.string.repair_latency, R.string.repair_failure), main.text(R.id.tvLatency))
        assertEquals(status(R.string.repair_dns_leak, R.string.repair_no_secure), main.text(R.id.tvDNSLeak))
        assertEquals(R.drawable.ic_round_done, icon(R.id.vpnServiceStatus))
        assertEquals(R.drawable.ic_round_done, icon(R.id.progressBarCircle))
    }

    @Test
    fun noNetworkFailsEveryCheck() {
        // With no network, every card fails and all four icons become ic_round_done.
        shadowOf(cm).clearAllNetworks()
        scan()
        assertEquals(status(R.string.repair_available_network, R.string.no_connection), main.text(R.id.tvNetworkType))
        assertEquals(status(R.string.repair_google, R.string.repair_failure), main.text(R.id.tvGoogle))
        assertEquals(status(R.string.repair_facebook, R.string.repair_failure), main.text(R.id.tvFacebook))
        assertEquals(status(R.string.repair_latency, R.string.repair_failure), main.text(R.id.tvLatency))
        listOf(R.id.networkStatus, R.id.websiteStatus, R.id.vpnServiceStatus, R.id.progressBarCircle)
            .forEach { assertEquals(R.drawable.ic_round_done, icon(it)) }
    }

    @Test
    fun boostPlaysItsAnimationAndReturnsHome() {
        main.click(R.id.bt_boost)
        assertEquals(R.id.boostFragment, main.destination())
        // Robolectric keeps the window hidden and Lottie plays only when shown: show it as the window manager would.
        val show = { on: Boolean -> ReflectionHelpers.callInstanceMethod<Any>(main.window.decorView.parent, "dispatchAppVisibility", ClassParameter.from(Boolean::class.javaPrimitiveType, on)) }
        show(true)
        // Advances 100 ms per poll until the animation ends and returns to home.
        waitUntil { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); main.destination() == R.id.home_dest }
        // hidden again: a shown window left behind would be drawn in later tests, with a past test's canvases
        show(false)
        idleMain()
    }

    /** From Home's repair button until the scan has finished. */
    private fun scan() {
        main.click(R.id.bt_repair)
        assertEquals(R.id.repairFragment, main.destination())
        waitUntil { main.findViewById<View>(R.id.mainProgress).visibility == View.GONE }
    }

    /**
     * Creates capabilities holding only the given transport and sets them on the current active
     * network.
     */
    private fun network(transport: Int) {
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(transport)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    private fun interstitialShown() =
        ShadowLog.getLogsForTag("AppLovinStandIn").any { it.msg.contains("placement=inter_repair") }

    /**
     * Binds a free port and closes it at once, so nothing listens on it.
     */
    private fun deadPort() = ServerSocket(0).use { it.localPort }

    /**
     * Fills a card's format string with another string resource, such as success or failure.
     */
    private fun status(format: Int, value: Int) = app.getString(format, app.getString(value))

    private fun icon(id: Int) = shadowOf(main.findViewById<ImageView>(id).drawable).createdFromResId

}
