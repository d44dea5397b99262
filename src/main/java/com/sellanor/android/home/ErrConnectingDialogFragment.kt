/*
 * Builds a Material alert dialog around an inflated custom view whose two controls both close it.
 * The OK button only dismisses it, while the VIP text first starts a premium purchase from the
 * hosting activity. It takes no arguments and keeps no saved state.
 */
package com.sellanor.android.home

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.sellanor.android.databinding.DialogConnectionErrBinding
import com.sellanor.android.monetize.PremiumManager

class ErrConnectingDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val binding = DialogConnectionErrBinding.inflate(layoutInflater)
        binding.btnOk.setOnClickListener { dismiss() }
        binding.tvVipVpn.setOnClickListener {
            PremiumManager.startPurchase(requireActivity())
            dismiss()
        }
        return MaterialAlertDialogBuilder(requireContext()).setView(binding.root).create()
    }

    companion object {
        const val FRAGMENT_TAG = "ErrConnectingDialogFragment"

        fun getInstance() = ErrConnectingDialogFragment()
    }
}
