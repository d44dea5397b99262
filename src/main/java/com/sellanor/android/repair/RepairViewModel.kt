/*
 * Holds the repair screen's check results as LiveData; startScanning sets them all to loading and
 * fills each one as its check finishes.
 */
package com.sellanor.android.repair

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.sellanor.android.dto.NetworkInfoWithStatus
import com.sellanor.android.dto.NetworkType
import com.sellanor.android.dto.ScanningResult
import com.sellanor.android.utils.NetworkScannerImpl
import kotlin.concurrent.thread

class RepairViewModel : ViewModel() {
    val networkType = MutableLiveData<NetworkType?>()
    val googleAvailable = MutableLiveData<ScanningResult>()
    val facebookAvailable = MutableLiveData<ScanningResult>()
    val networkInfo = MutableLiveData<NetworkInfoWithStatus>()
    val scanStatus = MutableLiveData<ScanningResult>()

    /**
     * Shows every check as loading, then runs them on a worker thread. With no connection the
     * other checks fail without being tried. The scan succeeds only when every check passed.
     */
    fun startScanning(scanner: NetworkScannerImpl) {
        // These use value directly, so startScanning must be called on the main thread; the worker
        // thread below uses postValue.
        networkType.value = NetworkType.TYPE_UNDEFINED
        googleAvailable.value = ScanningResult.LOADING
        facebookAvailable.value = ScanningResult.LOADING
        networkInfo.value = NetworkInfoWithStatus(ScanningResult.LOADING)
        scanStatus.value = ScanningResult.LOADING
        thread {
            val type = scanner.getNetworkType()
            networkType.postValue(type)
            // A null type (neither Wi-Fi nor mobile) counts as online here, so the checks still
            // run, but the overall scan then fails on the type test.
            val online = type != NetworkType.TYPE_NO_CONNECTION
            val google = if (online) scanner.checkGoogle() else ScanningResult.FAILURE
            googleAvailable.postValue(google)
            val facebook = if (online) scanner.checkFacebook() else ScanningResult.FAILURE
            facebookAvailable.postValue(facebook)
            val vpn = if (online) scanner.checkVpnService() else NetworkInfoWithStatus(ScanningResult.FAILURE)
            networkInfo.postValue(vpn)
            // For example, Wi-Fi with Google and Facebook reachable but no gateway answering gives
            // FAILURE.
            val passed = (type == NetworkType.TYPE_WIFI || type == NetworkType.TYPE_MOBILE) &&
                google == ScanningResult.SUCCESS && facebook == ScanningResult.SUCCESS &&
                vpn.scanningResult == ScanningResult.SUCCESS
            scanStatus.postValue(if (passed) ScanningResult.SUCCESS else ScanningResult.FAILURE)
        }
    }
}
