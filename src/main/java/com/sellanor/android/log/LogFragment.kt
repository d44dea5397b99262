/*
 * Shows one of two logs as plain text in a single view; the checked radio button chooses the
 * source each time showLog runs.
 */
package com.sellanor.android.log

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.fenlavik.android.LogTree
import com.fenlavik.tracker.FenlavikTracker
import com.sellanor.android.databinding.FragmentLogBinding

/**
 * Shows the app log (argument logType 0) or the tracker log (1); the radio buttons switch, refresh
 * reads the log again.
 */
class LogFragment : Fragment() {
    private lateinit var mBinding: FragmentLogBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mBinding = FragmentLogBinding.inflate(inflater, container, false)
        // Missing arguments, or any logType other than 1, select the app log.
        val trackerLog = arguments?.getInt("logType", 0) == 1
        (if (trackerLog) mBinding.rbFenlavikTracker else mBinding.rbApp).isChecked = true
        mBinding.rgType.setOnCheckedChangeListener { _, _ -> showLog() }
        mBinding.btnRefresh.setOnClickListener { showLog() }
        showLog()
        return mBinding.root
    }

    private fun showLog() {
        mBinding.tvLog.text = if (mBinding.rbFenlavikTracker.isChecked) {
            // The tracker's items are copied with toList and then joined one per line.
            FenlavikTracker.getInstance().logItems.toList().joinToString("\n")
        } else {
            LogTree.getAllAsText()
        }
    }
}
