/*
 * Shows a five-column grid of apps and, when one is tapped, makes sure there is free VPN time and
 * a VPN connection before launching it. The list is loaded on a background thread from
 * VpnAppsManager, wrapped as App objects and merged into AppsAdapter on the UI thread with a
 * DiffUtil diff. A tap launches the app at once if the state is CONNECTED. Otherwise it shows a
 * connecting dialog, stores the app in mAppForStart and starts a connection. mListener then
 * launches the stored app once the state turns CONNECTED while that dialog is still showing.
 */
package com.sellanor.android.apps

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.sellanor.analytic.AnalyticManager
import com.sellanor.android.MainActivity
import com.sellanor.android.R
import com.sellanor.android.apps.filter.AppsCheckActivity
import com.sellanor.android.backend.VpnConnectionManager
import com.sellanor.android.backend.VpnConnectionManager.State
import com.sellanor.android.baseabstract.MyFragment
import com.sellanor.android.databinding.FragmentAppLaunchBinding
import com.sellanor.android.lib.MyLib
import com.sellanor.android.monetize.ExtendVpnActivity
import com.sellanor.android.monetize.time.VpnTimeManager

class AppsFragment : MyFragment() {

    private lateinit var mBinding: FragmentAppLaunchBinding
    private lateinit var mAdapter: AppsAdapter

    private var mConnectingDialog: AlertDialog? = null
    /**
     * App waiting for the connection to finish; it is cleared only after mListener launches it.
     */
    private var mAppForStart: App? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this flag the fragment's onCreateOptionsMenu is not called and the filter item
        // never appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mBinding = FragmentAppLaunchBinding.inflate(layoutInflater)

        // Pull-to-refresh passes false, while the first load and the filter result pass true.
        mBinding.srlRefresher.setOnRefreshListener { updateListSmart(false) }

        initList(mBinding.rvApps)
        updateListSmart(true)

        AnalyticManager.logEvent("screen_apps_showed")
        return mBinding.root
    }

    override fun onResume() {
        super.onResume()
        val activity = requireActivity() as MainActivity
        activity.showToolbar()
        activity.showBottomNavigation()
        activity.setStatusBarAndNavigationAndBannerColor(ContextCompat.getColor(activity, R.color.gray_200), ContextCompat.getColor(activity, R.color.gray_200), true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.fragment_apps, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            R.id.menu_filter -> {
                // The result comes back in onActivityResult under REQUEST_APPS_SELECTION.
                startActivityForResult(AppsCheckActivity.getIntent(mAct), REQUEST_APPS_SELECTION)
                AnalyticManager.logEvent("app_filter_clicked")
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if ((resultCode == Activity.RESULT_OK) && (requestCode == REQUEST_APPS_SELECTION)) {
            updateListSmart(true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is added on every tap that starts connecting, and it is removed only here.
        VpnConnectionManager.removeListener(mListener)
    }

    private fun initList(rv: RecyclerView) {
        val manager = GridLayoutManager(mAct, 5, RecyclerView.VERTICAL, false)
        rv.layoutManager = manager

        mAdapter = AppsAdapter()
        mAdapter.setActionListener(object : AppHolder.ActionListener {
            override fun onItemClick(position: Int) {
                val app = mAdapter.getItem(position)
                handleAppClick(app)
            }
        })
        rv.adapter = mAdapter
    }

    private fun handleAppClick(app: App) {
        AnalyticManager.logEvent("app_icon_clicked")
        // When free time is zero or below, the user goes to the extend screen and no connection is
        // tried.
        if (VpnTimeManager.getFreeTime() <= 0L) {
            startActivity(ExtendVpnActivity.getStartIntent(mAct))
            return
        }

        //check VPN connection
        when {
            VpnConnectionManager.getState() == State.CONNECTED -> {
                startApp(app)
            }
            // If the state is DISABLED and there is no network, no connection attempt is made.
            VpnConnectionManager.getState() == State.DISABLED && !MyLib.isNetworkAvailable(mAct) -> {
                mAct.showNoNetworkDialog()
            }
            else -> {
                // The dialog is shown and the app is stored before the connection starts, so a
                // state change that arrives at once still finds both. If the connection does not
                // start, the dialog is dismissed. mAppForStart stays set, but mListener will not
                // launch it because the dialog is no longer showing.
                showVpnConnectionDialog(app)
                mAppForStart = app
                VpnConnectionManager.initIfNecessary()
                VpnConnectionManager.addListener(mListener)
                val connectionStarted = VpnConnectionManager.enableConnectionIfPossible()
                if (!connectionStarted) {
                    mConnectingDialog?.dismiss()
                }
            }
        }
    }

    private val mListener = object : VpnConnectionManager.VpnConnectionListener {
        override fun onStateChanged() {
            // State callbacks can arrive after the fragment has been detached, when mAct and
            // startActivity are not usable.
            if (!isAdded) {
                return
            }

            val state = VpnConnectionManager.getState()
            // The launch depends on the dialog still showing. Pressing Cancel dismisses it, so a
            // connection that completes later does not open the app.
            if (mConnectingDialog?.isShowing == true && state == State.CONNECTED) {
                mConnectingDialog?.dismiss()
                mAppForStart?.let {
                    startApp(it)
                    mAppForStart = null
                }
            }
        }

    }

    private fun showVpnConnectionDialog(app: App) {
        // Dismiss any earlier dialog first, because the field keeps only the newest one.
        if (mConnectingDialog?.isShowing == true) {
            mConnectingDialog?.dismiss()
        }

        val view = View.inflate(mAct, R.layout.dialog_connecting, null)
        mConnectingDialog = MaterialAlertDialogBuilder(mAct)
                .setView(view)
                .setCancelable(false)
                .setNegativeButton(R.string.action_cancel) { _, _ ->
                        mConnectingDialog?.dismiss()
                        VpnConnectionManager.disableStrongswanConnection()
                }
                .create()
        mConnectingDialog?.show()
        val appName = view.findViewById<TextView>(R.id.tv_appName)
        val appIcon = view.findViewById<ImageView>(R.id.iv_appIcon)

        appName.text = app.name
        appIcon.setImageDrawable(app.icon)
    }

    private fun startApp(app: App) {
        // For a package without a launcher activity this gives null, and then the tap does
        // nothing.
        val intent = mAct.packageManager.getLaunchIntentForPackage(app.id)
        intent?.run {
            // The app is started in its own task instead of on top of this activity's task.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(this)
        }
    }

    private fun updateListSmart(useCache: Boolean) {
        // The spinner stays on until the UI-thread block below finishes.
        mBinding.srlRefresher.isRefreshing = true
        Thread {
            val appAct = VpnAppsManager.getVpnAppList(useCache)
            val appList = ArrayList<App>()
            for (item in appAct) {
                appList.add(App(item))
            }

            mAct.runOnUiThread {
                val oldItems = mAdapter.getItems()
                val appUtilCallback = AppDiffUtilCallback(oldItems, appList)
                val appDiffUtil = DiffUtil.calculateDiff(appUtilCallback)
                // The new list is stored without notifying first, so the diff's updates line up
                // with the new item count. The change is then animated per item instead of
                // redrawing the whole grid.
                mAdapter.setItemsNoNotify(appList)
                appDiffUtil.dispatchUpdatesTo(mAdapter)
                mBinding.srlRefresher.isRefreshing = false
            }
        }.start()
    }

    companion object {
        const val REQUEST_APPS_SELECTION = 1
    }
}
