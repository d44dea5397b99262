package com.sellanor.android.monetize.time

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.sellanor.android.ConfigManager
import com.sellanor.android.backend.VpnConnectionManager
import com.sellanor.android.monetize.PremiumManager

/**
 * Free VPN time, kept in prefs; it counts down while the VPN is connected, and at zero the
 * connection stops and the no-time notification is posted. A premium user's time is unlimited: it
 * is reported as [UNLIMITED] and the stored free time does not count down.
 */
object VpnTimeManager {
    const val UNLIMITED = Long.MAX_VALUE
    private const val KEY_FREE_TIME = "free_time"
    private const val TICK_MILLIS = 1000L

    private lateinit var mPrefs: SharedPreferences
    private lateinit var mHandler: Handler
    private val mFreeTime = MutableLiveData<Long>()
    val freeTime: LiveData<Long> = mFreeTime
    private var mTime = 0L
    private var mCounting = false
    private var mConnected = false
    private var mLastTick = 0L
    private val mTick = Runnable {
        countElapsed()
        scheduleTick()
    }

    fun init(context: Context) {
        mPrefs = context.getSharedPreferences("vpn_time", Context.MODE_PRIVATE)
        mHandler = Handler(Looper.getMainLooper())
        mCounting = false
        mConnected = false
        store(mPrefs.getLong(KEY_FREE_TIME, ConfigManager.initialFreeTimeMillis))
    }

    fun getFreeTime(): Long = if (PremiumManager.isPremium()) UNLIMITED else mTime

    fun addTime(ms: Long) = setFreeTime(mTime + ms)

    fun setFreeTime(ms: Long) {
        store(ms)
        mLastTick = SystemClock.elapsedRealtime()
        if (mCounting) {
            mHandler.removeCallbacks(mTick)
            scheduleTick()
        }
    }

    /** Called by VpnConnectionManager on each state change: counts only while connected, and not for premium. */
    fun setCounting(connected: Boolean) {
        mConnected = connected
        val counting = connected && !PremiumManager.isPremium()
        if (counting == mCounting) return
        mHandler.removeCallbacks(mTick)
        if (counting) {
            mLastTick = SystemClock.elapsedRealtime()
            mCounting = true
            scheduleTick()
        } else {
            countElapsed()
            mCounting = false
        }
    }

    /** Called by PremiumManager when premium starts or ends. */
    fun onPremiumChanged() {
        setCounting(mConnected)
        store(mTime)
    }

    private fun countElapsed() {
        val now = SystemClock.elapsedRealtime()
        store(mTime - (now - mLastTick))
        mLastTick = now
    }

    private fun scheduleTick() {
        if (mTime > 0) {
            mHandler.postDelayed(mTick, minOf(TICK_MILLIS, mTime))
        } else {
            mCounting = false
            VpnConnectionManager.disableStrongswanConnection()
            VpnConnectionManager.sendNoTimeNotification()
        }
    }

    private fun store(ms: Long) {
        mTime = maxOf(0L, ms)
        mPrefs.edit().putLong(KEY_FREE_TIME, mTime).apply()
        if (Looper.myLooper() == Looper.getMainLooper()) mFreeTime.value = getFreeTime() else mFreeTime.postValue(getFreeTime())
    }
}
