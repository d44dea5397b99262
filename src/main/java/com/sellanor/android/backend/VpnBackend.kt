/*
 * Makes blocking HTTP GETs to the backend and parses each JSON reply. The public calls pick fields
 * out of the shared get() result, and any failure inside get() comes back as null.
 */
package com.sellanor.android.backend

import com.sellanor.android.ConfigManager
import org.json.JSONObject
import timber.log.Timber
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Blocking calls to the VPN backend at [ConfigManager.backendUrl]; null when a call fails.
 */
object VpnBackend {
    /**
     * Each element of the "servers" array becomes a VpnInfo without a gateway; the gateway is
     * loaded later through getGateway.
     */
    fun getServers(): List<VpnInfo>? = get("/vpn/servers")?.getJSONArray("servers")?.let { arr ->
        (0 until arr.length()).map { VpnInfo(arr.getJSONObject(it)) }
    }

    /**
     * The id is URL-encoded into the query. A gateway comes back only when "success" is true and
     * "gateway" is not empty.
     */
    fun getGateway(id: String): String? = get("/vpn/config?id=" + URLEncoder.encode(id, "UTF-8"))
        ?.takeIf { it.optBoolean("success") }?.optString("gateway")?.takeIf { it.isNotEmpty() }

    fun getIp(): String? = get("/vpn/ip")?.optString("ip")?.takeIf { it.isNotEmpty() }

    /**
     * Connect and read each time out after 5 s. Any exception, such as a network error, an HTTP
     * error status on inputStream, or bad JSON, is logged and gives null. The connection is always
     * disconnected.
     */
    private fun get(path: String): JSONObject? = try {
        val conn = URL(ConfigManager.backendUrl + path).openConnection() as HttpURLConnection
        conn.connectTimeout = 5000
        conn.readTimeout = 5000
        try {
            JSONObject(conn.inputStream.bufferedReader().readText())
        } finally {
            conn.disconnect()
        }
    } catch (e: Exception) {
        Timber.w("backend $path failed: $e")
        null
    }
}
