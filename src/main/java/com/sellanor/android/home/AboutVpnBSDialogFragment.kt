/*
 * Bottom sheet with two buttons, and each one closes the sheet after acting. One navigates to the
 * screen for extending free VPN time, and the other starts a premium purchase from the hosting
 * activity.
 */
package com.sellanor.android.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.findNavController
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.sellanor.android.R
import com.sellanor.android.databinding.FragmentAboutVpnBinding
import com.sellanor.android.monetize.PremiumManager
import com.sellanor.android.utils.navigateSafety

/**
 * About free VPN time: watch ads for more time, or go premium.
 */
class AboutVpnBSDialogFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentAboutVpnBinding.inflate(inflater, container, false)
        binding.btWatchAds.setOnClickListener {
            // Looks up the controller of the activity's nav_host_fragment, so the move happens in
            // the main screen's navigation rather than inside the sheet.
            requireActivity().findNavController(R.id.nav_host_fragment)
                .navigateSafety(HomeFragmentDirections.actionHomeDestToExtendVpnFragment())
            dismiss()
        }
        binding.btnGoPremium.setOnClickListener {
            PremiumManager.startPurchase(requireActivity())
            dismiss()
        }
        return binding.root
    }

    companion object {
        /**
         * Takes no arguments because the sheet keeps no state of its own.
         */
        fun newInstance() = AboutVpnBSDialogFragment()
    }
}
