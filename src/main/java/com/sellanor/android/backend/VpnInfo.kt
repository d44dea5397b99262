package com.sellanor.android.backend

import org.json.JSONObject

/**
 * A VPN server; [gateway] ("host:port") is known once its config is loaded.
 */
data class VpnInfo(
    val id: String,
    val countryCode: String,
    val countryName: String,
    val paid: Boolean,
    val gateway: String? = null
) {
    val text: String
        get() = "$id $countryName ${gateway ?: ""}".trim()

    constructor(json: JSONObject) : this(
        json.getString("id"), json.optString("country_code"), json.optString("country_name"), json.optBoolean("paid")
    )

    companion object {
        /** The fastest entry: it loads the config of the first free server. */
        const val FASTEST_ID = "fastest"
        val FASTEST = VpnInfo(FASTEST_ID, "", "", false)
    }
}
