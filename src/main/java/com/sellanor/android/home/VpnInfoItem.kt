/*
 * Wraps a server record for a list row: it marks the fastest pseudo-server by its id and looks up
 * a flag drawable from the country code, falling back to a stub image.
 */
package com.sellanor.android.home

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.sellanor.android.R
import com.sellanor.android.backend.VpnInfo
import java.util.Locale

class VpnInfoItem(val vpnInfo: VpnInfo) {
    val isFastest: Boolean
        get() = vpnInfo.id == VpnInfo.FASTEST_ID

    val countryName: String
        get() = vpnInfo.countryName

    /** The drawable flag_<country code>, or a plain placeholder when there is none. */
    fun getCountryFlagOrStub(context: Context): Drawable? {
        // Lowercased with Locale.US so the resource name does not depend on the device's locale.
        val name = "flag_" + vpnInfo.countryCode.lowercase(Locale.US)
        // getIdentifier returns 0 when no drawable has that name, which selects the stub.
        val id = context.resources.getIdentifier(name, "drawable", context.packageName)
        return ContextCompat.getDrawable(context, if (id != 0) id else R.drawable.ic_flag_stub)
    }
}
