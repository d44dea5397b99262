package com.sellanor.android.utils

import androidx.navigation.NavController
import androidx.navigation.NavDirections

/**
 * Navigates only when the current destination knows the action, so a second fast tap that
 * arrives after the first navigation is ignored instead of throwing.
 */
fun NavController.navigateSafety(directions: NavDirections) {
    if (currentDestination?.getAction(directions.actionId) != null) {
        navigate(directions)
    }
}
