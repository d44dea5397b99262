/*
 * Holds the home screen's VPN data in live data: connection state, public IP, server list,
 * config-loading state and free time. init registers the view model as a connection listener,
 * emits the current state, asks for the IP and loads the servers. Loading the servers in turn
 * loads the fastest server's config if no server is chosen yet. Background work runs on a new
 * thread, and its result is posted to the main thread and dropped once the view model is cleared.
 */
package com.sellanor.android.home

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.sellanor.android.R
import com.sellanor.android.backend.VpnBackend
import com.sellanor.android.backend.VpnConnectionManager
import com.sellanor.android.backend.VpnInfo
import com.sellanor.android.lib.MyLib
import com.sellanor.android.monetize.time.VpnTimeManager
import kotlin.concurrent.thread

class HomeViewModel(app: Application) : AndroidViewModel(app), VpnConnectionManager.VpnConnectionListener {

    enum class State { DISABLED, CONNECTING, CONNECTED, DISCONNECTING, NO_NETWORK, ERROR }

    sealed class ConfigRequest {
        class InProcess(val loadingVpnInfo: VpnInfo?) : ConfigRequest()
        class Error(val lastVpnInfo: VpnInfo?, val msg: String) : ConfigRequest()
        class Success(val newVpnInfo: VpnInfo) : ConfigRequest()
    }

    val connectionState = MutableLiveData<State>()
    val leftVpnTime: LiveData<Long> = VpnTimeManager.freeTime
    val publicIp = MutableLiveData<String?>()
    val configStates = MutableLiveData<ConfigRequest>()
    val servers = MutableLiveData<List<VpnInfo>>()

    private val mHandler = Handler(Looper.getMainLooper())
    private var mInited = false
    private var mCleared = false
    /**
     * Counts config requests: each loadConfig call takes the next number, and only the latest one
     * may publish its result.
     */
    private var mConfigRequest = 0

    /** Runs once per view model: a recreated view gets the values kept in the live data. */
    fun init() {
        if (mInited) return
        mInited = true
        VpnConnectionManager.initIfNecessary()
        VpnConnectionManager.addListener(this)
        // States are mapped by enum name, so each connection-manager state name must also exist in
        // State, or valueOf throws.
        emit(State.valueOf(VpnConnectionManager.getState().name))
        requestIp(true)
        VpnConnectionManager.getCurrentVpnInfo().let {
            configStates.value = if (it != null) ConfigRequest.Success(it) else ConfigRequest.InProcess(null)
        }
        loadServers()
    }

    /** Loads the server list, then the fastest server's config when none is chosen yet. */
    fun loadServers() {
        background({ VpnBackend.getServers() }) { list ->
            servers.value = list ?: emptyList()
            if (VpnConnectionManager.getCurrentVpnInfo() == null) {
                if (list.isNullOrEmpty()) {
                    // The error is shown only when no server is chosen yet; if one is already
                    // chosen, a failed list only leaves the list empty.
                    configStates.value = ConfigRequest.Error(null, getApplication<Application>().getString(R.string.vpn_serversError_msg))
                } else {
                    loadConfig(VpnInfo.FASTEST)
                }
            }
        }
    }

    /** The fastest entry loads the first free server's config under its own id. */
    fun loadConfig(info: VpnInfo) {
        val last = VpnConnectionManager.getCurrentVpnInfo()
        val request = ++mConfigRequest
        configStates.value = ConfigRequest.InProcess(info)
        // If the servers are not loaded yet or all of them are paid, id is null, no gateway is
        // requested and the result is an error that keeps the last server.
        val id = if (info.id == VpnInfo.FASTEST_ID) servers.value?.firstOrNull { !it.paid }?.id else info.id
        // For example, loadConfig(A) takes request 1 and loadConfig(B) takes request 2; if A's
        // gateway arrives after that, 1 != 2, so it is dropped and B's outcome wins.
        background({ id?.let { VpnBackend.getGateway(it) } }) { gateway ->
            if (request != mConfigRequest) return@background
            if (gateway == null) {
                configStates.value = ConfigRequest.Error(last, getApplication<Application>().getString(R.string.vpn_configError_msg))
            } else {
                val loaded = info.copy(gateway = gateway)
                VpnConnectionManager.setCurrentVpnInfo(loaded)
                configStates.value = ConfigRequest.Success(loaded)
            }
        }
    }

    fun enableConnection() {
        // On success nothing is emitted here; the new state arrives through onStateChanged.
        when {
            !MyLib.isNetworkAvailable(getApplication()) -> emit(State.NO_NETWORK)
            !VpnConnectionManager.enableConnectionIfPossible() -> emit(State.ERROR)
        }
    }

    fun disableConnection() {
        VpnConnectionManager.disableStrongswanConnection()
    }

    /** With [useCache] a known IP is kept; otherwise it is asked again (null while unknown). */
    fun requestIp(useCache: Boolean) {
        if (useCache && publicIp.value != null) return
        background({ VpnBackend.getIp() }) { publicIp.value = it }
    }

    override fun onStateChanged() {
        val state = VpnConnectionManager.getState()
        emit(State.valueOf(state.name))
        // The public IP can differ once the tunnel is up or down, so it is asked again without the
        // cache.
        if (state == VpnConnectionManager.State.CONNECTED || state == VpnConnectionManager.State.DISABLED) {
            requestIp(false)
        }
    }

    override fun onCleared() {
        mCleared = true
        VpnConnectionManager.removeListener(this)
    }

    /** A failure is shown once: a recreated view then gets the plain disconnected state. */
    private fun emit(state: State) {
        connectionState.value = state
        if (state == State.ERROR || state == State.NO_NETWORK) connectionState.value = State.DISABLED
    }

    private fun <T> background(work: () -> T, result: (T) -> Unit) {
        thread {
            val value = work()
            // Skips the result after onCleared, so a late reply never writes to the live data of a
            // cleared view model.
            mHandler.post { if (!mCleared) result(value) }
        }
    }
}
