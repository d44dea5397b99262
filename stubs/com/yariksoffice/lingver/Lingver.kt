// Stand-in for the Lingver library (in-app language, not served by a registry): keeps the chosen language in preferences and applies it to the app's resources.
package com.yariksoffice.lingver

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import java.util.Locale

class Lingver private constructor(private val mPrefs: SharedPreferences) {
    /** The chosen locale, or the device's while none is chosen. */
    val locale: Locale
        get() = mPrefs.getString(KEY_LANGUAGE, null)?.let { Locale(it) } ?: Locale.getDefault()

    fun setLocale(context: Context, language: String) {
        mPrefs.edit().putString(KEY_LANGUAGE, language).apply()
        apply(context.applicationContext)
    }

    private fun apply(context: Context) {
        if (!mPrefs.contains(KEY_LANGUAGE)) return
        val l = locale
        Locale.setDefault(l)
        val res = context.resources
        val config = Configuration(res.configuration)
        config.setLocale(l)
        @Suppress("DEPRECATION")
        res.updateConfiguration(config, res.displayMetrics)
    }

    companion object {
        private const val KEY_LANGUAGE = "language"
        private var sInstance: Lingver? = null

        @JvmStatic
        fun init(application: Application): Lingver {
            val lingver = Lingver(application.getSharedPreferences("lingver", Context.MODE_PRIVATE))
            sInstance = lingver
            lingver.apply(application)
            // Activities get their own resources, so each one is set as it is created.
            application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = lingver.apply(activity)
                override fun onActivityStarted(activity: Activity) {}
                override fun onActivityResumed(activity: Activity) {}
                override fun onActivityPaused(activity: Activity) {}
                override fun onActivityStopped(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                override fun onActivityDestroyed(activity: Activity) {}
            })
            return lingver
        }

        @JvmStatic
        fun getInstance(): Lingver = sInstance ?: throw IllegalStateException("Lingver is not initialized")
    }
}
