package com.sellanor.android.apps

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo

object VpnAppsManager {
    private const val PREFS = "vpn_apps"
    private const val KEY_OFF = "apps_off"

    private lateinit var mContext: Context
    private var mApps: List<ResolveInfo>? = null

    /** Called from VpnApplication.onCreate; drops the cache of an earlier application. */
    fun init(context: Context) {
        mContext = context.applicationContext
        mApps = null
    }

    val packageManager: PackageManager
        get() = mContext.packageManager

    /** Every launchable app but this one, one entry a package, by name. useCache = false asks the package manager again. */
    @Synchronized
    fun getAllApps(useCache: Boolean): List<ResolveInfo> {
        val apps = mApps
        if (useCache && apps != null) {
            return apps
        }
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        return packageManager.queryIntentActivities(intent, 0)
            .filter { it.activityInfo.packageName != mContext.packageName }
            .distinctBy { it.activityInfo.packageName }
            .sortedWith(ResolveInfo.DisplayNameComparator(packageManager))
            .also { mApps = it }
    }

    /** The launchable apps less those switched off in the filter. */
    fun getVpnAppList(useCache: Boolean): List<ResolveInfo> {
        val off = getSwitchedOff()
        return getAllApps(useCache).filter { it.activityInfo.packageName !in off }
    }

    fun isAppEnabled(id: String): Boolean = id !in getSwitchedOff()

    fun setAppEnabled(id: String, enabled: Boolean) {
        val off = getSwitchedOff().toMutableSet()
        if (enabled) off.remove(id) else off.add(id)
        prefs().edit().putStringSet(KEY_OFF, off).apply()
    }

    private fun getSwitchedOff(): Set<String> = prefs().getStringSet(KEY_OFF, null) ?: emptySet()

    private fun prefs() = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
