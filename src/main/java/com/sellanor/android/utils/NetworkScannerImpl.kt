/*
 * Runs blocking connectivity probes for the repair screen: it finds the network type from the
 * active network's transports, checks HTTP reachability of two configured URLs, and times TCP
 * connects to the current VPN server's gateway. I/O errors come back as FAILURE results instead of
 * being thrown.
 */
package com.sellanor.android.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.sellanor.android.ConfigManager
import com.sellanor.android.backend.VpnConnectionManager
import com.sellanor.android.dto.NetworkInfoWithStatus
import com.sellanor.android.dto.NetworkType
import com.sellanor.android.dto.ScanningResult
import java.io.IOException
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL
import java.util.concurrent.TimeUnit

/** The repair checks. Each call blocks, so run them off the main thread. */
class NetworkScannerImpl(context: Context) {
    /**
     * Uses the application context so the scanner keeps no reference to an activity.
     */
    private val cm = context.applicationContext
        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /** null for a connection that is neither Wi-Fi nor mobile. */
    fun getNetworkType(): NetworkType? {
        val caps = cm.activeNetwork?.let { cm.getNetworkCapabilities(it) }
            ?: return NetworkType.TYPE_NO_CONNECTION
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.TYPE_WIFI
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType.TYPE_MOBILE
            else -> null
        }
    }

    fun checkGoogle() = checkUrl(ConfigManager.googleCheckUrl)

    fun checkFacebook() = checkUrl(ConfigManager.facebookCheckUrl)

    /** TCP connects to the current server's gateway: mean time of those answered, share lost. */
    fun checkVpnService(): NetworkInfoWithStatus {
        val gateway = VpnConnectionManager.getCurrentVpnInfo()?.gateway
        // The gateway is read as host:port, split at the last colon; with no current server or a
        // non-numeric port the check fails at once.
        val port = gateway?.substringAfterLast(':')?.toIntOrNull()
            ?: return NetworkInfoWithStatus(ScanningResult.FAILURE)
        val times = (1..PROBES).mapNotNull { probe(gateway.substringBeforeLast(':'), port) }
        if (times.isEmpty()) return NetworkInfoWithStatus(ScanningResult.FAILURE)
        // With PROBES 4 and answers in 40, 60 and 80 ms, the mean is 60 ms and the loss is
        // (4-3)*100/4 = 25 percent; integer division truncates both.
        return NetworkInfoWithStatus(
            ScanningResult.SUCCESS,
            NetworkInfoWithStatus.NetworkInfo(times.sum() / times.size, (PROBES - times.size) * 100 / PROBES)
        )
    }

    private fun checkUrl(url: String) = try {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = TIMEOUT_MS
        connection.readTimeout = TIMEOUT_MS
        try {
            // Any 2xx response code counts as reachable.
            if (connection.responseCode in 200..299) ScanningResult.SUCCESS else ScanningResult.FAILURE
        } finally {
            connection.disconnect()
        }
    } catch (e: IOException) {
        ScanningResult.FAILURE
    }

    private fun probe(host: String, port: Int): Long? = try {
        val start = System.nanoTime()
        // use closes the socket after connecting, so only connect time is measured; a timeout
        // throws an IOException subclass, which gives null.
        Socket().use { it.connect(InetSocketAddress(host, port), TIMEOUT_MS) }
        TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start)
    } catch (e: IOException) {
        null
    }

    private companion object {
        const val PROBES = 4
        const val TIMEOUT_MS = 3000
    }
}
