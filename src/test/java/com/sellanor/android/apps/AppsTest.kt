/*
 * Exercises the apps tab of MainActivity under Robolectric. setUp puts three fake launchable
 * packages into the shadow package manager. Each test builds MainActivity, waits for the home tab
 * to pick a server gateway, switches to the apps tab and reads the grid through AppsAdapter's
 * items. Taps are checked against VpnConnectionManager's state and the next activity the shadow
 * application recorded. The filter screen AppsCheckActivity is built by hand from the intent
 * MainActivity asked to start, and its result is handed back with receiveResult. Background work
 * is awaited with waitUntil, which idles the main looper between polls.
 */
package com.sellanor.android.apps

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.sellanor.android.MainActivity
import com.sellanor.android.R
import com.sellanor.android.apps.filter.AppsCheckActivity
import com.sellanor.android.backend.VpnConnectionManager
import com.sellanor.android.backend.VpnConnectionManager.State
import com.sellanor.android.monetize.ExtendVpnActivity
import com.sellanor.android.monetize.time.VpnTimeManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.TimeUnit

@RunWith(AndroidJUnit4::class)
class AppsTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Used only through its shadow, to drop every network so a tap meets the no-network path.
     */
    private val cm = app.getSystemService(ConnectivityManager::class.java)
    /**
     * Set by openApps; grid, selectTab, tap and openFilter all need openApps to have run first.
     */
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        // One hour of free time in milliseconds, so a tap can connect unless a test sets it back
        // to zero.
        VpnTimeManager.setFreeTime(3_600_000)
        install("org.test.beta", "Beta")
        // Alpha gets two launcher activities to check that the grid lists a package once. It is
        // installed between Beta and Gamma, so the sorted grid order differs from install order.
        install("org.test.alpha", "Alpha", activities = 2)
        install("org.test.gamma", "Gamma")
    }

    @Test
    fun gridShowsLaunchableAppsByNameOncePerPackageWithoutThisApp() {
        openApps()
        // The list is sorted by label and holds Alpha only once. Exact equality also means no
        // other launcher entry appears.
        assertEquals(listOf("Alpha", "Beta", "Gamma"), names())
        // Checks that the bound row shows the label, not only that the adapter holds it.
        assertEquals("Alpha", grid().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_name).text)
    }

    @Test
    fun reopeningUsesTheCacheAndPullToRefreshRebuildsIt() {
        openApps()
        // Delta is added and Beta removed after the first load. The reopened tab below must still
        // show the first list, because it comes from the cache.
        install("org.test.delta", "Delta")
        shadowOf(app.packageManager).apply {
            // Both the launcher activity and the package go, so no launcher query can still find
            // Beta.
            removeActivity(ComponentName("org.test.beta", "org.test.beta.Main0"))
            removePackage("org.test.beta")
        }
        selectTab(R.id.home_dest)
        selectTab(R.id.apps_dest)
        waitUntil { names() == listOf("Alpha", "Beta", "Gamma") }

        // A refresh queries the package manager again: Beta drops out and Delta appears in sorted
        // place.
        pull()
        waitUntil { names() == listOf("Alpha", "Delta", "Gamma") }
    }

    @Test
    fun tapWithNoTimeOpensExtendScreen() {
        // With zero time, tapping Alpha must start ExtendVpnActivity and leave the connection
        // DISABLED.
        VpnTimeManager.setFreeTime(0)
        openApps()
        tap(0)
        assertEquals(ExtendVpnActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals(State.DISABLED, VpnConnectionManager.getState())
    }

    @Test
    fun tapWhileConnectedLaunchesTheApp() {
        openApps()
        VpnConnectionManager.enableConnectionIfPossible()
        waitUntil { VpnConnectionManager.getState() == State.CONNECTED }
        // Position 1 is Beta in the sorted grid; while connected the tap launches it straight
        // away.
        tap(1)
        assertLaunched("org.test.beta")
    }

    @Test
    fun tapWhileDisconnectedConnectsThenLaunches() {
        openApps()
        // Position 2 is Gamma. While disconnected, the tap shows a dialog naming the app,
        // connects, closes the dialog and only then launches Gamma.
        tap(2)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Gamma", dialog.findViewById<TextView>(R.id.tv_appName).text)
        waitUntil { VpnConnectionManager.getState() == State.CONNECTED && !dialog.isShowing }
        assertLaunched("org.test.gamma")
    }

    @Test
    fun cancelStopsTheConnectionAndTheLaunch() {
        openApps()
        // A gateway whose accept queue is full: the connection stays CONNECTING until cancelled.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { busy ->
            val queued = List(2) { Socket(busy.inetAddress, busy.localPort) }
            // host:port form, the same shape the gateway field holds elsewhere in these tests.
            val gateway = "${busy.inetAddress.hostAddress}:${busy.localPort}"
            // Only the gateway of the current server changes, so the tap connects to this socket.
            VpnConnectionManager.setCurrentVpnInfo(VpnConnectionManager.getCurrentVpnInfo()!!.copy(gateway = gateway))
            tap(0)
            // Lets the tap start connecting before the state is checked.
            idle()
            assertEquals(State.CONNECTING, VpnConnectionManager.getState())
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            waitUntil { VpnConnectionManager.getState() == State.DISABLED }
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
            // The queued clients are closed before use closes the server socket.
            queued.forEach { it.close() }
        }
        // No activity was recorded, so the cancelled tap launched nothing.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun tapWithNoNetworkShowsTheNoNetworkDialog() {
        openApps()
        // With no network the tap must stop at the dialog whose message is noNetwork_msg, without
        // leaving DISABLED.
        shadowOf(cm).clearAllNetworks()
        tap(0)
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals(app.getString(R.string.noNetwork_msg), message.text)
        assertEquals(State.DISABLED, VpnConnectionManager.getState())
    }

    @Test
    fun switchingAnAppOffInTheFilterRemovesItFromTheGrid() {
        openApps()
        val (request, filter) = openFilter()
        // Row 1 of the filter is Beta, because the filter list uses the same name order as the
        // grid.
        val beta = filterRow(filter, 1)
        assertEquals("Beta", beta.findViewById<TextView>(R.id.tv_name).text)
        beta.findViewById<SwitchMaterial>(R.id.sw_item_selected).performClick()
        // A changed switch makes the back press finish with RESULT_OK.
        filter.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(filter).resultCode)

        // Delivers the filter's result to MainActivity under the request it started, as the system
        // would, and the grid then reloads without Beta.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null)
        waitUntil { names() == listOf("Alpha", "Gamma") }
        val again = openFilter().second
        // The reopened filter still lists Beta at row 1 with its switch off, so the choice was
        // kept.
        assertFalse(filterRow(again, 1).findViewById<SwitchMaterial>(R.id.sw_item_selected).isChecked)
    }

    @Test
    fun filterSearchesByNameAndLeavesTheChoiceUnchanged() {
        openApps()
        val filter = openFilter().second
        val list = filter.findViewById<RecyclerView>(R.id.rv_apps)
        val search = filter.findViewById<SearchView>(R.id.searchview)
        // "MM" keeps only Gamma, whose label contains "mm", so the match ignores case.
        search.setQuery("MM", false)
        idle()
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("Gamma", filterRow(filter, 0).findViewById<TextView>(R.id.tv_name).text)
        // An empty query brings back all three rows.
        search.setQuery("", false)
        idle()
        assertEquals(3, list.adapter!!.itemCount)
        filter.onBackPressed()
        // Searching alone changes no switch, so back returns RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(filter).resultCode)
    }

    /**
     * Registers a package with a fixed label and `activities` components named pkg.Main0,
     * pkg.Main1 and so on. Each component gets a MAIN/LAUNCHER filter, so launcher queries return
     * it.
     */
    private fun install(pkg: String, label: String, activities: Int = 1) {
        val pm = shadowOf(app.packageManager)
        val info = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = info })
        repeat(activities) {
            val component = ComponentName(pkg, "$pkg.Main$it")
            pm.addActivityIfNotPresent(component)
            pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
    }

    private fun openApps() {
        // Builds a new MainActivity on each call, replacing main.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The home tab loads the server the connection uses.
        waitUntil { VpnConnectionManager.getCurrentVpnInfo()?.gateway != null }
        selectTab(R.id.apps_dest)
        // App loading is asynchronous, so the grid counts as ready once it holds any item.
        waitUntil { names().isNotEmpty() }
    }

    private fun selectTab(id: Int) {
        main.findViewById<BottomNavigationView>(R.id.bnv_navigation).selectedItemId = id
        idle()
    }

    /**
     * Clicks the filter menu item and takes the intent MainActivity passed to
     * startActivityForResult. It checks that the intent targets AppsCheckActivity and builds that
     * activity from it. The request is returned so a test can pass it to receiveResult.
     */
    private fun openFilter(): Pair<Intent, AppsCheckActivity> {
        shadowOf(main).clickMenuItem(R.id.menu_filter)
        val request = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(AppsCheckActivity::class.java.name, request.component!!.className)
        val filter = Robolectric.buildActivity(AppsCheckActivity::class.java, request).setup().get()
        waitUntil { filter.findViewById<RecyclerView>(R.id.rv_apps).adapter!!.itemCount > 0 }
        return request to filter
    }

    /**
     * Needs the row to be laid out; the !! throws if that position has no bound view holder.
     */
    private fun filterRow(filter: Activity, position: Int) =
        filter.findViewById<RecyclerView>(R.id.rv_apps).findViewHolderForAdapterPosition(position)!!.itemView

    private fun grid(): RecyclerView = main.findViewById(R.id.rv_apps)

    /**
     * Reads adapter data rather than views, so rows that are not laid out still count.
     */
    private fun names() = (grid().adapter as AppsAdapter).getItems().map { it.name }

    private fun tap(position: Int) {
        grid().findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * Consumes the next recorded start; the flags must equal FLAG_ACTIVITY_NEW_TASK exactly, with
     * no other flag set.
     */
    private fun assertLaunched(pkg: String) {
        val started = shadowOf(app).nextStartedActivity
        assertEquals(pkg, started.component!!.packageName)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.flags)
    }

    // A pull-to-refresh gesture ends by calling the refresher's listener.
    private fun pull() {
        // The grid's parent must be the SwipeRefreshLayout. Its private mListener is read by
        // reflection and onRefresh is called directly.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(grid().parent) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /**
     * Runs the main-looper tasks that fall due within 50 ms of simulated time.
     */
    private fun idle() = ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)

    /**
     * Up to 200 rounds of idle, check and 10 ms sleep: about 10 s of simulated time and at least 2
     * s of real time for background threads, then fails.
     */
    private fun waitUntil(done: () -> Boolean) {
        repeat(200) {
            idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }
}
