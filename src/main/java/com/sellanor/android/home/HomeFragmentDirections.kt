/*
 * Creates navigation directions without arguments for two actions, by id; the private constructor
 * leaves the companion functions as the only way in.
 */
package com.sellanor.android.home

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.sellanor.android.R

class HomeFragmentDirections private constructor() {
    companion object {
        fun connectionStatusAction(): NavDirections = ActionOnlyNavDirections(R.id.connectionStatusAction)

        fun actionHomeDestToExtendVpnFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_home_dest_to_extendVpnFragment)
    }
}
