/*
 * Lists every launchable app with a switch and saves each change through
 * VpnAppsManager.setAppEnabled. Apps load on a background thread into mApps, and showApps filters
 * them by the search text into the adapter. Any switch change sets RESULT_OK so the caller knows
 * to reload.
 */
package com.sellanor.android.apps.filter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sellanor.android.R
import com.sellanor.android.apps.App
import com.sellanor.android.apps.VpnAppsManager
import com.sellanor.android.baseabstract.MyActivity
import com.sellanor.android.databinding.FragmentApplistBinding
import com.sellanor.android.databinding.ItemAppSelectBinding

/** The filter: every launchable app with a switch; the apps switched off leave the Apps tab. */
class AppsCheckActivity : MyActivity() {
    private lateinit var mBinding: FragmentApplistBinding
    private val mAdapter = Adapter()
    /**
     * The full loaded list. The adapter only ever holds the part of it that matches mQuery.
     */
    private var mApps: List<App> = emptyList()
    private var mQuery = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = FragmentApplistBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        setTitle(R.string.apps_filter_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        mBinding.rvApps.layoutManager = LinearLayoutManager(this)
        mBinding.rvApps.adapter = mAdapter
        // Pull-to-refresh skips the cache so that newly installed or removed apps show up.
        mBinding.srlRefresher.setOnRefreshListener { loadApps(false) }
        mBinding.searchview.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean = false

            override fun onQueryTextChange(newText: String): Boolean {
                mQuery = newText
                showApps()
                return true
            }
        })
        // The first load may reuse the list VpnAppsManager has cached.
        loadApps(true)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * The package query, plus the label and icon loading done in App(it), runs off the main
     * thread. The result is posted back to the UI thread, where mApps, the filtered view and the
     * spinner are updated together.
     */
    private fun loadApps(useCache: Boolean) {
        mBinding.srlRefresher.isRefreshing = true
        Thread {
            val apps = VpnAppsManager.getAllApps(useCache).map { App(it) }
            runOnUiThread {
                mApps = apps
                showApps()
                mBinding.srlRefresher.isRefreshing = false
            }
        }.start()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun showApps() {
        // The match is case-insensitive. An empty query matches every app, because contains("") is
        // always true.
        mAdapter.items = mApps.filter { it.name.contains(mQuery, ignoreCase = true) }
        mAdapter.notifyDataSetChanged()
    }

    private inner class Adapter : RecyclerView.Adapter<Holder>() {
        var items: List<App> = emptyList()

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(ItemAppSelectBinding.inflate(layoutInflater, parent, false))
        }

        override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(items[position])
    }

    private inner class Holder(private val mItem: ItemAppSelectBinding) : RecyclerView.ViewHolder(mItem.root) {
        fun bind(app: App) {
            mItem.ivIcon.setImageDrawable(app.icon)
            mItem.tvName.text = app.name
            // The old listener is removed before isChecked is set. A recycled holder's listener
            // would otherwise fire and save the new state under the previous app's id.
            mItem.swItemSelected.setOnCheckedChangeListener(null)
            mItem.swItemSelected.isChecked = VpnAppsManager.isAppEnabled(app.id)
            mItem.swItemSelected.setOnCheckedChangeListener { _, checked ->
                VpnAppsManager.setAppEnabled(app.id, checked)
                // The Apps tab reloads its list on RESULT_OK.
                setResult(RESULT_OK)
            }
            // Tapping the row toggles the switch, which runs the same checked-change listener as
            // touching the switch itself.
            mItem.vgMainContainer.setOnClickListener { mItem.swItemSelected.toggle() }
        }
    }

    companion object {
        fun getIntent(context: Context): Intent = Intent(context, AppsCheckActivity::class.java)
    }
}
