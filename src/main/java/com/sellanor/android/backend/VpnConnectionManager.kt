/*
 * Maps the VPN engine's state onto the app's own State and passes engine changes on to
 * VpnTimeManager and to the registered listeners. init must run first, because it sets the context
 * and engine and creates the notification channel. The engine listener is attached lazily, on the
 * first connect or an explicit initIfNecessary call. The current server's gateway and the
 * remaining free time decide whether a connection may start.
 */
package com.sellanor.android.backend

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.sellanor.android.MainActivity
import com.sellanor.android.R
import com.sellanor.android.lib.MyLib
import com.sellanor.android.monetize.time.VpnTimeManager
import org.strongswan.android.logic.VpnEngine

/**
 * The app's connection state over the VPN engine, and the server it connects to.
 */
object VpnConnectionManager {
    private const val CHANNEL_ID = "vpn_time"
    private const val NO_TIME_NOTIFICATION_ID = 1

    /**
     * DISABLED and ERROR both mean there is no connection; they differ only by the engine's error
     * state.
     */
    enum class State { DISABLED, CONNECTING, CONNECTED, DISCONNECTING, ERROR }

    interface VpnConnectionListener {
        fun onStateChanged()
    }

    private lateinit var mContext: Context
    private lateinit var mEngine: VpnEngine
    /**
     * Makes sure mEngineListener is added to the engine at most once; init resets it together with
     * the new engine.
     */
    private var mAttached = false
    private val mListeners = ArrayList<VpnConnectionListener>()
    private var mCurrentVpnInfo: VpnInfo? = null
    /**
     * One listener instance, so adding it again would register the same object.
     */
    private val mEngineListener = VpnEngine.Listener { onEngineStateChanged() }

    /**
     * Restarts the engine and clears all listeners and the chosen server, so no state survives
     * from an earlier application.
     */
    fun init(context: Context) {
        mContext = context.applicationContext
        mEngine = VpnEngine.restart()
        mAttached = false
        mListeners.clear()
        mCurrentVpnInfo = null
        // Notification channels exist only from Android 8.0, and there a notification needs a
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, mContext.getString(R.string.vpn_channel_name), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
    }

    /** Attaches to the engine once. */
    fun initIfNecessary() {
        if (!mAttached) {
            mEngine.addListener(mEngineListener)
            mAttached = true
        }
    }

    /** ERROR: the engine stopped because the last connection failed. */
    fun getState(): State = when (mEngine.state) {
        // The three active engine states map one to one. Any other engine state falls through to
        // the check of the engine's error state.
        VpnEngine.State.CONNECTING -> State.CONNECTING
        VpnEngine.State.CONNECTED -> State.CONNECTED
        VpnEngine.State.DISCONNECTING -> State.DISCONNECTING
        else -> if (mEngine.errorState == VpnEngine.ErrorState.NO_ERROR) State.DISABLED else State.ERROR
    }

    fun addListener(l: VpnConnectionListener) {
        // A duplicate add is ignored, so each listener is called once per change.
        if (!mListeners.contains(l)) mListeners.add(l)
    }

    fun removeListener(l: VpnConnectionListener) {
        mListeners.remove(l)
    }

    fun getCurrentVpnInfo(): VpnInfo? = mCurrentVpnInfo

    /** The server the next connection uses; its config (gateway) is loaded. */
    fun setCurrentVpnInfo(info: VpnInfo) {
        // Only stores the server. Connecting needs its gateway to be set, otherwise
        // enableConnectionIfPossible returns false.
        mCurrentVpnInfo = info
    }

    /**
     * Starts a connection when there is free time, a network and a loaded server config.
     * @return whether a connection is started or under way
     */
    fun enableConnectionIfPossible(): Boolean {
        // For example, with zero free time left, no network, or a server whose config has not been
        // loaded, nothing starts and false is returned.
        val gateway = mCurrentVpnInfo?.gateway
        if (VpnTimeManager.getFreeTime() <= 0 || !MyLib.isNetworkAvailable(mContext) || gateway == null) {
            return false
        }
        // Attached before connect, so the engine's first state change already reaches
        // onEngineStateChanged.
        initIfNecessary()
        mEngine.connect(gateway)
        return true
    }

    fun disableStrongswanConnection() {
        mEngine.disconnect()
    }

    fun sendNoTimeNotification() {
        val intent = MainActivity.getStartIntent(mContext)
        // FLAG_IMMUTABLE is required for PendingIntents from Android 12. FLAG_UPDATE_CURRENT
        // replaces the extras of an earlier pending intent.
        val pending = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val notification = NotificationCompat.Builder(mContext, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_warning)
            .setContentTitle(mContext.getString(R.string.vpn_noTime_title))
            .setContentText(mContext.getString(R.string.vpn_noTime_msg))
            .setContentIntent(pending)
            .setAutoCancel(true)
            .build()
        // The fixed id makes a repeated notice replace the one already shown instead of stacking
        // up.
        mContext.getSystemService(NotificationManager::class.java).notify(NO_TIME_NOTIFICATION_ID, notification)
    }

    private fun onEngineStateChanged() {
        // Free time is counted only while connected. Listeners are called on a copy, so one may
        // remove itself during the callback.
        VpnTimeManager.setCounting(getState() == State.CONNECTED)
        ArrayList(mListeners).forEach { it.onStateChanged() }
    }
}
