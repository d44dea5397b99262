/*
 * Colours an activity's status and navigation bars and sets their icon style from one flag that
 * covers both bars.
 */
package com.sellanor.android.lib

import android.app.Activity
import androidx.core.view.WindowCompat

object ActivityWindowHelper {
    fun setStatusBarAndNavigationColor(activity: Activity, statusBarColor: Int, navigationBarColor: Int, isLightColor: Boolean) {
        val window = activity.window
        window.statusBarColor = statusBarColor
        window.navigationBarColor = navigationBarColor
        // Light bars get dark icons so they stay readable.
        WindowCompat.getInsetsController(window, window.decorView).run {
            isAppearanceLightStatusBars = isLightColor
            isAppearanceLightNavigationBars = isLightColor
        }
    }
}
