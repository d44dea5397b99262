/*
 * Hosts ExtendVpnFragment in the content view, so the time-extension screen can open as its own
 * activity through getStartIntent.
 */
package com.sellanor.android.monetize

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.sellanor.android.baseabstract.MyActivity

class ExtendVpnActivity : MyActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the existing fragment, so a fragment is
        // added only on first start.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, ExtendVpnFragment()).commit()
        }
    }

    companion object {
        fun getStartIntent(context: Context) = Intent(context, ExtendVpnActivity::class.java)
    }
}
