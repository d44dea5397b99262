/*
 * Base activity giving subclasses the typed application object, a no-network alert and a check of
 * whether an intent can be handled.
 */
package com.sellanor.android.baseabstract

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.sellanor.android.R
import com.sellanor.android.VpnApplication

abstract class MyActivity : AppCompatActivity() {
    val mApp: VpnApplication
        get() = application as VpnApplication

    fun showNoNetworkDialog() {
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.noNetwork_title)
            .setMessage(R.string.noNetwork_msg)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * @return true when some activity can handle the intent
     */
    fun checkIntent(intent: Intent): Boolean {
        // Null means no installed activity matches, so startActivity with this intent would throw
        // ActivityNotFoundException.
        return intent.resolveActivity(packageManager) != null
    }
}
