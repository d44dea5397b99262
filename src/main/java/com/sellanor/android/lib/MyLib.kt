/*
 * Helpers for a connectivity check on the active network and for formatting the free-time display.
 */
package com.sellanor.android.lib

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.sellanor.android.monetize.time.VpnTimeManager
import java.util.Locale
import java.util.concurrent.TimeUnit

object MyLib {
    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or no capabilities for it, counts as offline.
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /**
     * "mm:ss" under an hour, "h:mm:ss" from an hour on; negative counts as zero; a premium user's
     * unlimited time is "∞".
     */
    fun getSmartFormattedTimeByMillis(millis: Long): String {
        if (millis == VpnTimeManager.UNLIMITED) return "∞"
        // Milliseconds are floored to whole seconds. For example, 3,725,900 ms gives 3725 s, so
        // h=1, m=2, s=5, shown as "1:02:05"; 59,999 ms gives "00:59".
        val total = TimeUnit.MILLISECONDS.toSeconds(millis.coerceAtLeast(0))
        val h = total / 3600
        val m = total % 3600 / 60
        val s = total % 60
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s)
        else String.format(Locale.US, "%02d:%02d", m, s)
    }
}
