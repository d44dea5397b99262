/*
 * Typed shortcuts to the host activity and application. Both throw if the fragment is not attached
 * or its host is not a MyActivity.
 */
package com.sellanor.android.baseabstract

import androidx.fragment.app.Fragment
import com.sellanor.android.VpnApplication

abstract class MyFragment : Fragment() {
    val mAct: MyActivity
        get() = requireActivity() as MyActivity

    val mApp: VpnApplication
        get() = mAct.mApp
}
