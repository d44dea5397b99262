/*
 * Shows the VPN connection state, the chosen server, the public IP and the free time left. The
 * server and IP are set once, when the view is created. The time follows live data tied to the
 * view's lifecycle. The state text is rewritten by a connection listener that is registered only
 * between onStart and onStop.
 */
package com.sellanor.android.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sellanor.android.ConfigManager
import com.sellanor.android.R
import com.sellanor.android.backend.VpnBackend
import com.sellanor.android.backend.VpnConnectionManager
import com.sellanor.android.baseabstract.MyFragment
import com.sellanor.android.lib.MyLib
import com.sellanor.android.monetize.time.VpnTimeManager
import kotlin.concurrent.thread

/**
 * The connection's state, server, public IP and time left.
 */
class ConnectionStatusFragment : MyFragment(), VpnConnectionManager.VpnConnectionListener {
    private lateinit var mTvState: TextView
    private lateinit var mTvIp: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_connection_status, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mTvState = view.findViewById(R.id.tv_statusState)
        mTvIp = view.findViewById(R.id.tv_statusIp)
        val info = VpnConnectionManager.getCurrentVpnInfo()
        // With no current server info, or when that info is the fastest entry, the generic fastest
        // label is shown instead of a country name.
        val server = if (info == null || VpnInfoItem(info).isFastest) getString(R.string.server_fastest_msg) else info.countryName
        view.findViewById<TextView>(R.id.tv_statusServer).text = getString(R.string.vpn_status_server, server)
        val tvTime = view.findViewById<TextView>(R.id.tv_statusTime)
        VpnTimeManager.freeTime.observe(viewLifecycleOwner) {
            tvTime.text = getString(R.string.vpn_status_time, MyLib.getSmartFormattedTimeByMillis(it))
        }
        // The IP is still fetched when hidden; only its visibility depends on the setting.
        mTvIp.visibility = if (ConfigManager.getHideIp()) View.GONE else View.VISIBLE
        mTvIp.setText(R.string.home_ipUndefined_msg)
        // The lookup runs off the main thread and its result is posted back; a null IP, or a
        // fragment that is no longer added, leaves the placeholder text as it is.
        thread {
            val ip = VpnBackend.getIp()
            activity?.runOnUiThread {
                if (isAdded && ip != null) mTvIp.text = getString(R.string.vpn_status_ip, ip)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        VpnConnectionManager.addListener(this)
        // Called once on start so the text is right even if the state changed while the listener
        // was removed; mTvState is already set, because onViewCreated runs before onStart.
        onStateChanged()
    }

    override fun onStop() {
        super.onStop()
        VpnConnectionManager.removeListener(this)
    }

    override fun onStateChanged() {
        mTvState.setText(
            when (VpnConnectionManager.getState()) {
                VpnConnectionManager.State.CONNECTING -> R.string.home_vpnStateConnecting_msg
                VpnConnectionManager.State.CONNECTED -> R.string.home_vpnStateConnected_msg
                VpnConnectionManager.State.DISCONNECTING -> R.string.home_vpnStateDisconnecting_msg
                else -> R.string.home_vpnStateDisconnected_msg
            }
        )
    }
}
