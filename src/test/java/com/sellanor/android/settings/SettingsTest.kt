/*
 * Robolectric tests that drive MainActivity's settings screen and debug menu and check the effect
 * of each row and item. Every test builds a fresh activity with start(), or with openSettings(),
 * which also switches the bottom navigation to the settings page. It then clicks a view or calls
 * onOptionsItemSelected, and idles the main looper so posted work has run before asserting.
 * Results are read back through Robolectric shadows (the latest dialog or toast, queued started
 * intents, notifications) and through the app's static managers such as Lingver, RateHelper and
 * VpnTimeManager.
 */
package com.sellanor.android.settings

import android.app.NotificationManager
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.fenlavik.android.AdManager
import com.applovin.mediation.ads.MaxAdView
import com.fenlavik.android.LogTree
import com.fenlavik.tracker.FenlavikTracker
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sellanor.android.ConfigManager
import com.sellanor.android.MainActivity
import com.sellanor.android.R
import com.sellanor.android.SplashActivity
import com.sellanor.android.VpnApplication
import com.sellanor.android.monetize.time.VpnTimeManager
import com.yariksoffice.lingver.Lingver
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import timber.log.Timber
import java.util.concurrent.TimeUnit

@RunWith(AndroidJUnit4::class)
class SettingsTest {
    private val app = ApplicationProvider.getApplicationContext<VpnApplication>()
    private lateinit var act: MainActivity

    @Before
    fun setUp() {
        // The about test sets this static flag to true and expects the test menu hidden at first,
        // so it is cleared before every test.
        VpnApplication.sIsDebugMode = false
    }

    /**
     * Advances the paused main looper's clock by ms and runs what is due by then: a task posted 50
     * ms ahead runs under the default 100, but one due after 1000 ms does not.
     */
    private fun idle(ms: Long = 100) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    private fun start() {
        act = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
    }

    private fun openSettings() {
        start()
        // The idle lets the page change finish before rows are looked up.
        act.findViewById<BottomNavigationView>(R.id.bnv_navigation).selectedItemId = R.id.settings_dest
        idle()
    }

    private fun row(id: Int): View = act.findViewById(id)
    private fun summary(id: Int) = row(id).findViewById<TextView>(R.id.tv_summary).text.toString()
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun ok(d: AlertDialog) { d.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle() }
    /**
     * nextStartedActivity removes the intent from the shadow's queue, so each call gives the next
     * one started, or null when none is left.
     */
    private fun started(): Intent? = shadowOf(app).nextStartedActivity
    /**
     * Calls the handler directly with a fake item, not through the toolbar, and fails unless the
     * activity reports the item as handled.
     */
    private fun click(id: Int) { assertTrue(act.onOptionsItemSelected(RoboMenuItem(id))); idle() }

    /**
     * Gives the shadow package manager an activity, named after the action, whose filter matches
     * this action and scheme; the default category is needed for implicit startActivity intents to
     * match.
     */
    private fun addHandler(action: String, scheme: String? = null) {
        val cn = ComponentName("test.handler", action)
        val pm = shadowOf(app.packageManager)
        pm.addActivityIfNotPresent(cn)
        pm.addIntentFilterForActivity(cn, IntentFilter(action).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            scheme?.let { addDataScheme(it) }
        })
    }

    private fun editText(v: View): EditText? = v as? EditText
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { editText(g.getChildAt(it)) } }

    /**
     * Null unless the latest dialog is a showing AlertDialog with a text field, so the about tests
     * can tell a code prompt from no prompt.
     */
    private fun codeDialog() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }
        ?.let { d -> editText(d.window!!.decorView)?.let { d to it } }

    private fun menuTestVisible(): Boolean {
        idle()
        return act.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_test).isVisible
    }

    @Test
    fun languageRowSetsLocaleAndRestartsAtSplash() {
        openSettings()
        assertEquals("English", summary(R.id.vgLanguage))
        val title = row(R.id.vgLanguage).findViewById<TextView>(R.id.tv_title)
        assertEquals(app.getString(R.string.settings_language_title), title.text.toString())
        assertNotNull(row(R.id.vgLanguage).findViewById<ImageView>(R.id.iv_info).drawable)
        row(R.id.vgLanguage).performClick()
        val d = dialog()
        assertEquals(0, d.listView.checkedItemPosition)
        // Item 1 is German: after OK, Lingver and the app configuration report de, the activity
        // finishes and the splash screen starts.
        d.listView.setItemChecked(1, true)
        ok(d)
        assertEquals("de", Lingver.getInstance().locale.language)
        assertEquals("de", app.resources.configuration.locales[0].language)
        assertTrue(act.isFinishing)
        assertEquals(SplashActivity::class.java.name, started()!!.component!!.className)
    }

    @Test
    fun languageWithNoMatchShowsHintAndOkWithoutChoiceKeepsIt() {
        // Set before the activity is built, so the list has no match: the hint is shown, nothing
        // is checked (-1), and OK keeps ja without a restart.
        Lingver.getInstance().setLocale(app, "ja")
        openSettings()
        assertEquals(app.getString(R.string.settings_language_msg), summary(R.id.vgLanguage))
        row(R.id.vgLanguage).performClick()
        val d = dialog()
        assertEquals(-1, d.listView.checkedItemPosition)
        ok(d)
        assertEquals("ja", Lingver.getInstance().locale.language)
        assertFalse(act.isFinishing)
    }

    @Test
    fun rateRowHighRatingOpensStoreAndIsNotOfferedAgain() {
        addHandler(Intent.ACTION_VIEW, "https")
        openSettings()
        assertEquals(View.VISIBLE, row(R.id.vgRateApp).visibility)
        row(R.id.vgRateApp).performClick()
        val d = dialog()
        d.findViewById<RatingBar>(R.id.rb_rating)!!.rating = 5f
        d.findViewById<View>(R.id.btn_rate)!!.performClick()
        assertEquals(app.getString(R.string.app_storeUrl), started()!!.dataString)
        assertFalse(d.isShowing)
        // A new activity is built here, so the hidden row shows that the choice outlives the first
        // one.
        openSettings()
        assertEquals(View.GONE, row(R.id.vgRateApp).visibility)
    }

    @Test
    fun ratingBelowFourSendsFeedbackAndNoStarsSendsNothing() {
        start()
        RateHelper.get().requestManualRating(act)
        val d = dialog()
        val btn = d.findViewById<View>(R.id.btn_rate)!!
        // With no stars the button does nothing: the dialog stays, no intent starts, and the loyal
        // flag stays true.
        btn.performClick()
        assertTrue(d.isShowing)
        assertNull(started())
        assertTrue(RateHelper.get().isUserCanBeLoyalNow)
        // At 3 stars a wrapped mailto SENDTO intent starts and the loyal flag turns false.
        d.findViewById<RatingBar>(R.id.rb_rating)!!.rating = 3f
        btn.performClick()
        val email = started()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertEquals("mailto:" + app.getString(R.string.app_email), email.dataString)
        assertFalse(RateHelper.get().isUserCanBeLoyalNow)
    }

    @Test
    fun shareReportAndPrivacyRowsStartTheirIntents() {
        // The three started() calls below read the share, report and privacy intents in that
        // order.
        addHandler(Intent.ACTION_CHOOSER)
        addHandler(Intent.ACTION_VIEW, "https")
        openSettings()
        row(R.id.vgShareApp).performClick()
        val share = started()!!
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        val send = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(app.getString(R.string.share_link_msg), send.getStringExtra(Intent.EXTRA_TEXT))
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT)!!.contains(app.getString(R.string.app_storeUrl)))

        row(R.id.vgReportProblem).performClick()
        val email = started()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("mailto:" + app.getString(R.string.app_email), email.dataString)
        // The version name is written out here and in the about test, so a new app version needs
        // both changed.
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT)!!.contains("3.7.2"))

        row(R.id.vgPrivacy).performClick()
        assertEquals(app.getString(R.string.app_policyUrl), started()!!.dataString)
    }

    @Test
    fun aboutTenQuickTapsAskForCodeAndOnlyTheRightOneTurnsDebugOn() {
        // Each pass builds a new activity. The first uses a wrong code, the right one plus "0",
        // which must leave debug mode off for the second pass's hidden-menu check.
        for (code in listOf(ConfigManager.debugCode + "0", ConfigManager.debugCode)) {
            openSettings()
            assertEquals("${app.getString(R.string.app_name2)} 3.7.2-27", summary(R.id.vgAbout))
            assertFalse(menuTestVisible())
            repeat(10) { row(R.id.vgAbout).performClick() }
            val (d, input) = codeDialog()!!
            input.setText(code)
            ok(d)
            assertEquals(code == ConfigManager.debugCode, VpnApplication.sIsDebugMode)
            assertEquals(code == ConfigManager.debugCode, menuTestVisible())
        }
    }

    @Test
    fun aboutTapCountRestartsAfterAPauseOfASecond() {
        openSettings()
        repeat(5) { row(R.id.vgAbout).performClick() }
        // Thread.sleep moves the wall clock, not Robolectric's looper clock, so the pause counts
        // only if tap timing reads a clock that a real sleep advances.
        Thread.sleep(1100)
        // The tap after the pause resets without counting, so nine more are not yet enough.
        repeat(10) { row(R.id.vgAbout).performClick() }
        assertNull(codeDialog())
        // Five taps, the pause, one resetting tap, then nine counted ones; this is the tenth
        // counted tap, so the prompt opens.
        row(R.id.vgAbout).performClick()
        assertNotNull(codeDialog())
    }

    @Test
    fun debugItemsDoWhatTheirLinesSay() {
        start()
        // Starting from zero makes each step exact: 60000, 360000, 960000, then 4560000 ms. The
        // set items then replace that with 10000 and 0.
        VpnTimeManager.setFreeTime(0)
        for ((id, ms) in listOf(R.id.menu_add1Minute to 60000L, R.id.menu_add5Minutes to 300000L,
            R.id.menu_add10Minutes to 600000L, R.id.menu_add1hour to 3600000L)) {
            val before = VpnTimeManager.getFreeTime()
            click(id)
            assertEquals(before + ms, VpnTimeManager.getFreeTime())
        }
        click(R.id.menu_set10sec)
        assertEquals(10000L, VpnTimeManager.getFreeTime())
        click(R.id.menu_setZero)
        assertEquals(0L, VpnTimeManager.getFreeTime())
        click(R.id.menu_testSmth)
        assertEquals("stub", ShadowToast.getTextOfLatestToast())
        click(R.id.menu_showNoTimeNotification)
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.size)
        click(R.id.menu_strongswan)
        assertEquals(org.strongswan.android.ui.MainActivity::class.java.name, started()!!.component!!.className)
        click(R.id.menu_clearAppData) // no package manager shell here: the failure is caught
        // Not sent through click(), since this item throws instead of returning a result.
        val crash = assertThrows(RuntimeException::class.java) { act.onOptionsItemSelected(RoboMenuItem(R.id.menu_debug_forceCrash)) }
        assertEquals("Test Crash", crash.message)
    }

    @Test
    fun debugBannerItemPutsTheBannerBack() {
        AdManager.mAdAdapter = null // init again, for this test's activity
        AdManager.setAdsAllowed(true)
        start()
        val container = act.findViewById<ViewGroup>(R.id.fl_adContainer)
        // Emptied so the MaxAdView at child 0 must come from the menu item, not from startup.
        container.removeAllViews()
        click(R.id.menu_showBanner)
        assertTrue(container.getChildAt(0) is MaxAdView)
    }

    @Test
    fun logScreenShowsTrackerAndAppLogs() {
        start()
        click(R.id.menu_showFenlavikTrackerInfo)
        val tvLog = act.findViewById<TextView>(R.id.tv_log)
        assertTrue(act.findViewById<RadioButton>(R.id.rb_fenlavikTracker).isChecked)
        assertEquals(FenlavikTracker.getInstance().logItems.joinToString("\n"), tvLog.text.toString())
        assertTrue(tvLog.text.isNotEmpty())
        act.findViewById<RadioButton>(R.id.rb_app).performClick()
        assertEquals(LogTree.getAllAsText().toString(), tvLog.text.toString())
        // Logged after the switch to the app tab; it shows once refresh rereads the log.
        Timber.i("settings-test-marker")
        act.findViewById<View>(R.id.btnRefresh).performClick()
        assertTrue(tvLog.text.contains("settings-test-marker"))
        click(R.id.menu_showConfig)
        assertTrue(act.findViewById<RadioButton>(R.id.rb_app).isChecked)
        assertTrue(act.findViewById<TextView>(R.id.tv_log).text.contains("Config:"))
        click(R.id.menu_showLogActivity)
        assertTrue(act.findViewById<RadioButton>(R.id.rb_app).isChecked)
    }
}
