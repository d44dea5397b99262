package com.sellanor.android.dto

/** Result of the VPN service check; [networkInfo] is set on SUCCESS. */
data class NetworkInfoWithStatus(val scanningResult: ScanningResult, val networkInfo: NetworkInfo? = null) {
    /** [latency] in ms, [packetLoss] in percent. */
    data class NetworkInfo(val latency: Long, val packetLoss: Int)
}
