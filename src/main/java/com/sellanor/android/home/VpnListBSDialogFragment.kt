/*
 * Bottom sheet that lists servers taken from the parent fragment's view model. Each time the
 * servers LiveData emits, a new adapter is built from one flat list that mixes section titles and
 * servers. Tapping a server either opens the premium dialog (paid server, no premium) or asks the
 * view model to load that server's config and closes the sheet. Rows are told apart by type:
 * String rows are headers and VpnInfo rows are servers.
 */
package com.sellanor.android.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.sellanor.android.R
import com.sellanor.android.backend.VpnConnectionManager
import com.sellanor.android.backend.VpnInfo
import com.sellanor.android.databinding.FragmentVpnlistBinding
import com.sellanor.android.databinding.ItemSectionBinding
import com.sellanor.android.databinding.ItemVpnGettawayBinding
import com.sellanor.android.monetize.PremiumManager

/**
 * The server list: fastest, free and paid sections; paid servers need premium.
 */
class VpnListBSDialogFragment : BottomSheetDialogFragment() {

    /**
     * Scoped to the parent fragment, so this sheet shares its HomeViewModel and server list;
     * requireParentFragment throws unless the sheet is shown as a child fragment.
     */
    private val mViewModel: HomeViewModel by viewModels({ requireParentFragment() })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentVpnlistBinding.inflate(inflater, container, false)
        binding.rvVpnList.layoutManager = LinearLayoutManager(requireContext())
        // Servers keep the view model's order. For servers A (free) and B (paid) the rows are:
        // fastest title, FASTEST, free title, A, paid title, B. A title stays even when its
        // section is empty.
        mViewModel.servers.observe(viewLifecycleOwner) { servers ->
            binding.rvVpnList.adapter = Adapter(
                listOf<Any>(getString(R.string.vpn_section_fastest), VpnInfo.FASTEST) +
                        getString(R.string.vpn_section_free) + servers.filter { !it.paid } +
                        getString(R.string.vpn_section_paid) + servers.filter { it.paid }
            )
        }
        // A list that failed to load is asked for again.
        if (mViewModel.servers.value.isNullOrEmpty()) mViewModel.loadServers()
        return binding.root
    }

    /**
     * The sheet stays open while the VIP dialog is shown, so the user can still pick another
     * server.
     */
    private fun onServerChosen(info: VpnInfo) {
        if (info.paid && !PremiumManager.isPremium()) {
            PremiumManager.showVipDialog(requireActivity())
            return
        }
        mViewModel.loadConfig(info)
        dismiss()
    }

    private class Holder(val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root)

    /** Rows are section titles (String) or servers (VpnInfo). */
    private inner class Adapter(private val rows: List<Any>) : RecyclerView.Adapter<Holder>() {
        override fun getItemCount() = rows.size

        /**
         * 0 is a header and 1 is a server; onCreateViewHolder picks the binding by this number,
         * and onBindViewHolder by the binding's class.
         */
        override fun getItemViewType(position: Int) = if (rows[position] is String) 0 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val inflater = LayoutInflater.from(parent.context)
            return Holder(
                if (viewType == 0) ItemSectionBinding.inflate(inflater, parent, false)
                else ItemVpnGettawayBinding.inflate(inflater, parent, false)
            )
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val row = rows[position]
            val binding = holder.binding
            if (binding is ItemSectionBinding) {
                binding.title = row as String
                binding.executePendingBindings()
            } else if (binding is ItemVpnGettawayBinding) {
                val info = row as VpnInfo
                val item = VpnInfoItem(info)
                val context = binding.root.context
                binding.ivIcon.setImageDrawable(
                    if (item.isFastest) ContextCompat.getDrawable(context, R.drawable.ic_fastest_vpn)
                    else item.getCountryFlagOrStub(context)
                )
                binding.tvCounty.text = if (item.isFastest) getString(R.string.server_fastest_msg) else item.countryName
                binding.ivPayed.visibility = if (info.paid) View.VISIBLE else View.GONE
                // Only the row whose id equals the current connection's id is ticked; with no
                // current connection, no row is.
                binding.cbItemSelected.isChecked = info.id == VpnConnectionManager.getCurrentVpnInfo()?.id
                binding.vgMainContainer.setOnClickListener { onServerChosen(info) }
            }
        }
    }

    companion object {
        const val fragmentTag = "VpnListBSDialogFragment"

        fun newInstance() = VpnListBSDialogFragment()
    }
}
