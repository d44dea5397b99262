/*
 * Exercises the home tab of MainActivity: connecting and disconnecting, the dialogs for no network
 * and unreachable gateways, the time countdown, the IP label, the server list sheet and the about
 * sheet. setUp clears the interstitial chances and the hidden-IP setting on each run. It adds
 * three servers to the test backend once per process, one of them pointing at a closed local port.
 * tearDown disables the connection and drains the looper, so each test starts disconnected. Shared
 * helpers click, text, destination, idleMain and waitUntil do the driving.
 */
package com.sellanor.android.home

import android.app.Application
import android.app.NotificationManager
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.fenlavik.android.AdManager
import com.google.android.material.bottomnavigation.BottomNavigationView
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
import com.sellanor.android.lib.MyLib
import com.sellanor.android.backend.VpnConnectionManager.State
import com.sellanor.android.monetize.time.VpnTimeManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import java.net.ServerSocket
import java.util.concurrent.TimeUnit

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp")
class HomeTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        // ConfigManager fields are global and tests change them, so they are reset on each run.
        ConfigManager.ipHidden = false
        ConfigManager.interVpnOnChance = 0
        ConfigManager.interVpnOffChance = 0
        // The backend keeps added servers for the whole process, and the flag lives in the
        // companion, so the three servers are added only once.
        if (!serversAdded) {
            // Binding to port 0 and closing at once gives a port nothing listens on, so Deadland
            // cannot be reached.
            val dead = ServerSocket(0).use { it.localPort }
            TestVpnApplication.backend.addServer("t-free", "ZZ", "Freeland", false, null)
            TestVpnApplication.backend.addServer("t-paid", "ZZ", "Paidland", true, null)
            TestVpnApplication.backend.addServer("t-dead", "ZZ", "Deadland", false, "127.0.0.1:$dead")
            serversAdded = true
        }
    }

    @After
    fun tearDown() {
        VpnConnectionManager.disableStrongswanConnection()
        idleMain()
    }

    @Test
    fun connectWithTimeLeftShowsStatusScreenOnceAndRollsTheInterstitial() {
        start()
        // A 100 chance with no duration or click gap makes connecting show the interstitial, which
        // then appears in the log with placement=inter_vpn_on.
        ConfigManager.interVpnOnChance = 100
        AdManager.getConfig().noInterstitialDuration = 0
        AdManager.getConfig().noInterstitialClicks = 0
        main.findViewById<View>(R.id.bt_connect).performClick()
        // The connecting text is already set before the looper is idled.
        assertEquals(app.getString(R.string.home_vpnStateConnecting_msg), main.text(R.id.tv_connectionState))
        waitUntil { VpnConnectionManager.getState() == State.CONNECTED }
        // Reaching CONNECTED moves to the status screen; back returns home, where the button reads
        // stop and boost is shown.
        assertEquals(R.id.connectionStatusFragment, main.destination())
        assertEquals(app.getString(R.string.home_vpnStateConnected_msg), main.text(R.id.tv_statusState))
        assertTrue(ShadowLog.getLogsForTag("AppLovinStandIn").any { it.msg.contains("placement=inter_vpn_on") })
        main.onBackPressed()
        idleMain()
        assertEquals(R.id.home_dest, main.destination())
        assertEquals(app.getString(R.string.home_stop_action), main.text(R.id.bt_connect))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.bt_boost).visibility)
    }

    @Test
    fun connectWithNoTimeOpensTheExtendScreen() {
        start()
        // The time is cleared after start, so the screen is loaded when the big button finds no
        // time left.
        VpnTimeManager.setFreeTime(0)
        main.click(R.id.bt_ConnectBig)
        assertEquals(R.id.extendVpnFragment, main.destination())
        assertEquals(State.DISABLED, VpnConnectionManager.getState())
        // With zero time, enableConnectionIfPossible refuses and returns false.
        assertFalse(VpnConnectionManager.enableConnectionIfPossible())
    }

    @Test
    fun disconnectAsksFirstAndLaterKeepsTheConnection() {
        connected()
        main.click(R.id.bt_connect)
        // "Later" closes the dialog and keeps the connection; the second click's "disconnect" ends
        // it.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_later).performClick()
        idleMain()
        assertEquals(State.CONNECTED, VpnConnectionManager.getState())
        main.click(R.id.bt_connect)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_disconnect).performClick()
        // The disconnecting text is shown before the looper runs the teardown.
        assertEquals(app.getString(R.string.home_vpnStateDisconnecting_msg), main.text(R.id.tv_connectionState))
        idleMain()
        assertEquals(State.DISABLED, VpnConnectionManager.getState())
        assertEquals(app.getString(R.string.home_connectVpn_action), main.text(R.id.bt_connect))
    }

    @Test
    fun noNetworkShowsTheNoNetworkDialog() {
        start()
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).clearAllNetworks()
        main.click(R.id.bt_connect)
        assertEquals(app.getString(R.string.noNetwork_msg), ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text)
        assertEquals(State.DISABLED, VpnConnectionManager.getState())
        assertFalse(VpnConnectionManager.enableConnectionIfPossible())
        // Once the dialog is dismissed, leaving the home tab and coming back must not show it
        // again.
        ShadowDialog.getLatestDialog().dismiss()
        tab(R.id.apps_dest)
        tab(R.id.home_dest)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun unreachableGatewayShowsTheErrorDialog() {
        start()
        // Deadland's gateway is the closed port, so connecting ends in ERROR.
        choose("Deadland")
        waitUntil { VpnConnectionManager.getCurrentVpnInfo()?.countryName == "Deadland" }
        main.click(R.id.bt_connect)
        waitUntil { VpnConnectionManager.getState() == State.ERROR }
        // The error dialog is a child fragment of the home fragment, and the screen stays on home
        // with the disconnected label.
        assertNotNull(home().childFragmentManager.findFragmentByTag(ErrConnectingDialogFragment.FRAGMENT_TAG))
        assertEquals(app.getString(R.string.home_vpnStateDisconnected_msg), main.text(R.id.tv_connectionState))
        assertEquals(R.id.home_dest, main.destination())
    }

    @Test
    fun timeCountsDownWhileConnectedOnlyAndStopsAtZeroWithANotification() {
        start()
        // 5000 ms; three simulated seconds while disconnected must leave it untouched.
        VpnTimeManager.setFreeTime(5000)
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals(5000L, VpnTimeManager.getFreeTime())
        main.click(R.id.bt_connect)
        waitUntil { VpnConnectionManager.getState() == State.CONNECTED }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        // Two seconds connected take 5000 to about 3000; the range allows up to 100 ms more to be
        // counted.
        assertTrue(VpnTimeManager.getFreeTime() in 2_900L..3_000L)
        assertEquals(app.getString(R.string.vpn_status_time, MyLib.getSmartFormattedTimeByMillis(VpnTimeManager.getFreeTime())), main.text(R.id.tv_statusTime))
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        // Three more seconds would go below zero, but the time stops at 0, the connection is
        // disabled and exactly one notification with the no-time title is posted.
        assertEquals(0L, VpnTimeManager.getFreeTime())
        assertEquals(State.DISABLED, VpnConnectionManager.getState())
        val notes = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(app.getString(R.string.vpn_noTime_title), shadowOf(notes.single()).contentTitle)
    }

    @Test
    fun freeTimeIsKeptAcrossStartsAndChangesReachObserversAtOnce() {
        start()
        // A freshly started app holds ConfigManager.initialFreeTimeMillis.
        assertEquals(ConfigManager.initialFreeTimeMillis, VpnTimeManager.getFreeTime())
        VpnTimeManager.addTime(60_000)
        // addTime is visible at once through the freeTime value, with no looper idle.
        assertEquals(ConfigManager.initialFreeTimeMillis + 60_000, VpnTimeManager.freeTime.value)
        VpnTimeManager.setFreeTime(90_000)
        // 90 000 ms is 1 min 30 s, and the home label already reads "01:30" without idling.
        assertEquals("01:30", main.text(R.id.tv_leftTime))
        // init reads the stored time again, so 90 000 survives a restart.
        VpnTimeManager.init(app)
        assertEquals(90_000L, VpnTimeManager.getFreeTime())
    }

    @Test
    fun ipIsShownRefreshedOnTapAndHiddenBySetting() {
        start()
        // The first IP lookup against the test backend reports loopback.
        waitUntil { main.text(R.id.tv_ip) == "IP: 127.0.0.1" }
        // Requests now fail, so tapping the IP label replaces it with the undefined message.
        ConfigManager.backendUrl = "http://127.0.0.1:1"
        main.click(R.id.tv_ip)
        waitUntil { main.text(R.id.tv_ip) == app.getString(R.string.home_ipUndefined_msg) }
        ConfigManager.ipHidden = true
        // A new start with ipHidden set hides the label entirely.
        start()
        assertEquals(View.GONE, main.findViewById<View>(R.id.tv_ip).visibility)
    }

    @Test
    fun choosingServersFreeLoadsPaidNeedsPremiumConfigErrorKeepsTheLast() {
        start()
        val rv = list()
        // Section headings are rows whose first child is a TextView; server rows are skipped
        // because their first child is not one.
        val titles = (0 until rv.childCount).mapNotNull { ((rv.getChildAt(it) as ViewGroup).getChildAt(0) as? TextView)?.text?.toString() }
        assertTrue(titles.containsAll(listOf(R.string.vpn_section_fastest, R.string.vpn_section_free, R.string.vpn_section_paid).map(app::getString)))
        // Before any choice, the fastest-server row is the checked one.
        assertTrue(row(app.getString(R.string.server_fastest_msg)).findViewById<CheckBox>(R.id.cb_item_selected).isChecked)
        choose("Freeland")
        waitUntil { VpnConnectionManager.getCurrentVpnInfo()?.countryName == "Freeland" }
        assertTrue(row("Freeland").findViewById<CheckBox>(R.id.cb_item_selected).isChecked)
        // A paid server's row shows the paid icon. Tapping it opens the VIP dialog and leaves
        // Freeland selected.
        assertEquals(View.VISIBLE, row("Paidland").findViewById<View>(R.id.iv_payed).visibility)
        row("Paidland").performClick()
        idleMain()
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_vipVpn))
        assertEquals("Freeland", VpnConnectionManager.getCurrentVpnInfo()!!.countryName)
        // With the backend failing, choosing Deadland cannot load its config; once loading ends,
        // Freeland is still shown and still current.
        ConfigManager.backendUrl = "http://127.0.0.1:1"
        row("Deadland").performClick()
        waitUntil { main.findViewById<View>(R.id.pb_loadingIndicator).visibility == View.GONE }
        assertEquals("Freeland", main.text(R.id.tv_countryName))
        assertEquals("Freeland", VpnConnectionManager.getCurrentVpnInfo()!!.countryName)
    }

    @Test
    fun aboutSheetWatchAdsOpensTheExtendScreen() {
        start()
        main.click(R.id.iv_info)
        // The about sheet sits in the activity's fragment manager under the tag AboutVpnBSD.
        val sheet = main.supportFragmentManager.findFragmentByTag("AboutVpnBSD") as DialogFragment
        sheet.dialog!!.findViewById<View>(R.id.bt_watchAds).performClick()
        idleMain()
        // Watch ads navigates to the extend screen and removes the sheet.
        assertEquals(R.id.extendVpnFragment, main.destination())
        assertNull(main.supportFragmentManager.findFragmentByTag("AboutVpnBSD"))
    }

    private fun start() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The country label showing the fastest-server text marks home as loaded.
        waitUntil { main.text(R.id.tv_countryName) == app.getString(R.string.server_fastest_msg) }
    }

    private fun connected() {
        start()
        main.click(R.id.bt_connect)
        waitUntil { VpnConnectionManager.getState() == State.CONNECTED }
        // Connecting opens the status screen; back returns to home so bt_connect can be clicked.
        main.onBackPressed()
        idleMain()
    }

    /**
     * The nav host's first child fragment is the fragment of the current destination, here home.
     */
    private fun home(): Fragment = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments[0]

    private fun list(): RecyclerView {
        // The sheet is opened only if it is not already shown, so repeated calls reuse the same
        // sheet.
        if (home().childFragmentManager.findFragmentByTag(VpnListBSDialogFragment.fragmentTag) == null) main.click(R.id.ll_countryButton)
        val sheet = home().childFragmentManager.findFragmentByTag(VpnListBSDialogFragment.fragmentTag) as DialogFragment
        val rv = sheet.dialog!!.findViewById<RecyclerView>(R.id.rv_vpnList)
        // Waits for more than three entries, so the list has loaded beyond its first items.
        waitUntil { (rv.adapter?.itemCount ?: 0) > 3 }
        return rv
    }

    private fun row(name: String): View {
        val rv = list()
        // Section headings have no tv_county, so ?. skips them; first throws if no attached row
        // has that name.
        return (0 until rv.childCount).map { rv.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_county)?.text == name }
    }

    private fun choose(name: String) {
        row(name).performClick()
        idleMain()
    }

    private fun tab(id: Int) {
        main.findViewById<BottomNavigationView>(R.id.bnv_navigation).selectedItemId = id
        idleMain()
    }

    companion object {
        /**
         * Lives in the companion, so it lasts across the test instances JUnit creates per test.
         */
        private var serversAdded = false
    }
}
