/*
 * Hosts the app's main screen. It inflates a view-binding layout and wires a bottom navigation bar
 * and the action bar to a single NavController. It also keeps an ad banner container in step with
 * AdManager: the banner is rechecked on resume and whenever AdManager reports a banner load, and
 * it is destroyed with the activity. On the home destination, leaving takes a second back press
 * within two seconds, with a toast shown after the first. Options-menu items other than home go to
 * a debug handler that drives ads, VPN time credits, logs and test actions.
 */
package com.sellanor.android

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.NavigationUI
import com.fenlavik.android.AdAdapterInterface
import com.fenlavik.android.AdManager
import com.fenlavik.android.AdManagerInterface
import com.fenlavik.tracker.FenlavikTracker
import com.safedk.android.utils.Logger
import com.sellanor.android.backend.VpnConnectionManager
import com.sellanor.android.baseabstract.MyActivity
import com.sellanor.android.databinding.ActivityMainBinding
import com.sellanor.android.lib.ActivityWindowHelper
import com.sellanor.android.monetize.time.VpnTimeManager
import org.strongswan.android.ui.MainActivity as StrongSwanMainActivity
import timber.log.Timber

class MainActivity : MyActivity() {
    private lateinit var mBinding: ActivityMainBinding
    /**
     * Epoch milliseconds of the last home-screen back press that showed the exit hint. Zero means
     * none yet, so the first press always falls outside the two-second window.
     */
    private var mLastClickedBackTime: Long = 0
    /**
     * Kept so onPause can cancel a pending exit hint. It is null when no hint is outstanding.
     */
    private var mToastOnQuit: Toast? = null
    private lateinit var mNavController: NavController
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        setSupportActionBar(mBinding.toolbar)
        initNavController()
        mApp.initAdManager(this)
        // The listener is registered after the binding exists, because checkBanner reads
        // mBinding.flAdContainer. The isFinishing guard stops a late load from touching a closing
        // activity.
        AdManager.setBannerListener(object : AdAdapterInterface.BannerListener {
            override fun onLoaded() {
                if (isFinishing) return
                checkBanner()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Rechecking on every resume reflects banner availability that changed while the screen
        // was hidden, without waiting for a load callback.
        checkBanner()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_main, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val menuTest = menu.findItem(R.id.menu_test)
        // The test entry is visible only in debug mode. This runs before each menu display, so a
        // change of the flag shows on the next opening.
        menuTest.isVisible = VpnApplication.sIsDebugMode
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The up arrow goes through onBackPressed, so it obeys the same double-press exit rule.
        // Other ids go to the debug handler, whose false result marks them unhandled.
        return if (id == android.R.id.home) {
            onBackPressed()
            true
        } else {
            onDebugItemMenuClicked(id)
        }
    }

    override fun onBackPressed() {
        if (mNavController.currentDestination?.id == R.id.home_dest) {
            // For example, a press at 10000 shows the hint and stores 10000. A second press at
            // 11500 gives 1500, which is within 2000, and exits. One at 12500 gives 2500 and
            // restarts the window with a new hint.
            if (System.currentTimeMillis() - mLastClickedBackTime <= 2000) {
                super.onBackPressed()
            } else {
                mLastClickedBackTime = System.currentTimeMillis()
                mToastOnQuit = Toast.makeText(this, R.string.main_exitHint_msg, Toast.LENGTH_SHORT)
                mToastOnQuit?.show()
            }
        } else {
            // Away from the home destination, back follows normal navigation with no exit prompt.
            super.onBackPressed()
        }
    }

    override fun onPause() {
        super.onPause()
        // Cancelling here keeps the exit hint from lingering after the activity leaves the
        // foreground.
        if (mToastOnQuit != null) {
            mToastOnQuit!!.cancel()
            mToastOnQuit = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the banner listener set in onCreate; only the banner ad type is destroyed
        // here.
        AdManager.destroyAd(AdAdapterInterface.AdType.BANNER)
    }

    private fun checkBanner() {
        AdManager.showBannerIfPossibleOrHide(this, mBinding.flAdContainer, "banner_main")
    }

    fun hideToolbar() {
        mBinding.toolbar.visibility = View.GONE
    }

    fun showToolbar() {
        mBinding.toolbar.visibility = View.VISIBLE
    }

    fun hideBottomNavigation() {
        mBinding.bnvNavigation.visibility = View.GONE
    }

    fun showBottomNavigation() {
        mBinding.bnvNavigation.visibility = View.VISIBLE
    }

    /**
     * Paints the ad container in the navigation bar colour so the banner strip matches it. The
     * background change is posted to the main looper, so it runs after the current message rather
     * than at once, even when called on the main thread.
     */
    fun setStatusBarAndNavigationAndBannerColor(statusBarColor: Int, navigationBarColor: Int, isLightColor: Boolean) {
        ActivityWindowHelper.setStatusBarAndNavigationColor(this, statusBarColor, navigationBarColor, isLightColor)
        Handler(Looper.getMainLooper()).post { mBinding.flAdContainer.setBackgroundColor(navigationBarColor) }
    }

    private fun initNavController() {
        val navView = mBinding.bnvNavigation
        // ColorStateList picks the first matching state set. Checked items get blue_500, and the
        // empty set matches everything else, giving gray_400. Swapping the order would tint every
        // item gray.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf(),
        )
        val colors = intArrayOf(
            ContextCompat.getColor(this, R.color.blue_500),
            ContextCompat.getColor(this, R.color.gray_400),
        )
        navView.itemIconTintList = ColorStateList(states, colors)
        mBinding.bnvNavigation.itemRippleColor = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.blue_500))
        // The nav host fragment must already be in the inflated layout, which is why this runs
        // after setContentView.
        mNavController = findNavController(R.id.nav_host_fragment)
        NavigationUI.setupWithNavController(navView, mNavController)
        // Relies on setSupportActionBar having run first in onCreate, so the toolbar's title and
        // up arrow follow the current destination.
        NavigationUI.setupActionBarWithNavController(this, mNavController)
    }

    private fun onDebugItemMenuClicked(itemId: Int): Boolean {
        when (itemId) {
            R.id.menu_show_rewardedVideo -> {
                AdManager.startRewardedFlow(this, rewardedListener = object : AdManagerInterface.RewardedListener {
                    override fun onEarnedAndClosed() {
                        Timber.i("Rewarded video earned and closed")
                        Toast.makeText(this@MainActivity, R.string.debug_earned, Toast.LENGTH_SHORT).show()
                    }

                    override fun onError(msg: String?) {
                        Timber.i("Rewarded video error: %s", msg)
                        Toast.makeText(this@MainActivity, R.string.debug_notEarned, Toast.LENGTH_SHORT).show()
                    }
                })
            }

            R.id.menu_showBanner -> AdManager.showBannerIfPossibleOrHide(this, mBinding.flAdContainer, "debug", true)
            R.id.menu_show_interstitial -> AdManager.showInterstitialAd(this, "debug")
            R.id.showApplovinDebug -> AdManager.showNetworkDebugActivity(this)
            R.id.menu_toggleInterstitialStub -> {
                // Each click flips the stub flag in the shared AdManager config, and the toast
                // reports the new value.
                AdManager.getConfig().stubInterstitial = !AdManager.getConfig().stubInterstitial
                Toast.makeText(mApp, "sStubInterstitial=${AdManager.getConfig().stubInterstitial}", Toast.LENGTH_SHORT).show()
            }

            R.id.menu_toggleRewardedStub -> {
                AdManager.getConfig().stubRewarded = !AdManager.getConfig().stubRewarded
                Toast.makeText(mApp, "sStubRewarded=${AdManager.getConfig().stubRewarded}", Toast.LENGTH_SHORT).show()
            }

            R.id.menu_showNoTimeNotification -> VpnConnectionManager.sendNoTimeNotification()
            // The arguments are milliseconds: 60000 is one minute, 300000 five minutes, 600000 ten
            // minutes and 3600000 one hour.
            R.id.menu_add1Minute -> VpnTimeManager.addTime(60000)
            R.id.menu_add5Minutes -> VpnTimeManager.addTime(300000)
            R.id.menu_add10Minutes -> VpnTimeManager.addTime(600000)
            R.id.menu_add1hour -> VpnTimeManager.addTime(3600000)
            // setFreeTime replaces rather than adds. 10000 sets ten seconds of free time, and the
            // next item sets zero.
            R.id.menu_set10sec -> VpnTimeManager.setFreeTime(10000)
            R.id.menu_setZero -> VpnTimeManager.setFreeTime(0)
            R.id.menu_showFenlavikTrackerInfo -> {
                FenlavikTracker.getInstance().dumpInfo()
                // The log fragment receives logType 1 here, after the tracker dumps its info. The
                // config and log items pass 0.
                mNavController.navigate(R.id.logFragment, bundleOf("logType" to 1))
            }

            R.id.menu_showConfig -> {
                Timber.i(ConfigManager.getPrimitiveInfo())
                mNavController.navigate(R.id.logFragment, bundleOf("logType" to 0))
            }

            R.id.menu_testSmth -> testIt()
            // Launches through safedkStartActivity, which skips a null intent.
            R.id.menu_strongswan -> safedkStartActivity(
                this,
                Intent(this, StrongSwanMainActivity::class.java)
            )
            // The exception propagates out of the menu callback, so nothing is returned.
            R.id.menu_debug_forceCrash -> throw RuntimeException("Test Crash")
            R.id.menu_clearAppData -> try {
                Runtime.getRuntime().exec("pm clear $packageName")
            } catch (e: Exception) {
                e.printStackTrace()
            }

            R.id.menu_showLogActivity -> mNavController.navigate(R.id.logFragment, bundleOf("logType" to 0))
            else -> return false
        }
        // Reached only by handled branches; the else branch returns false directly.
        return true
    }

    private fun testIt() {
        Toast.makeText(this, "stub", Toast.LENGTH_SHORT).show()
    }

    companion object {
        @JvmStatic
        fun getStartIntent(context: Context): Intent {
            return Intent(context, MainActivity::class.java)
        }

        // Logs the call and starts the activity unless the intent is null
        @JvmStatic
        fun safedkStartActivity(activity: MainActivity, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Lcom/sellanor/android/MainActivity;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            activity.startActivity(intent)
        }
    }
}
