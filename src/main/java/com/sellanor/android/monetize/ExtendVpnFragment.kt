/*
 * Swaps one container view between a selection layout and a progress layout. Choosing a count
 * resets the counters and starts the first ad. Each earned-and-closed ad adds
 * ConfigManager.timePerAdMillis to the free time and shows progress. When the chosen count is
 * reached, a non-cancellable dialog offers to close or choose again. The remaining-time text
 * follows VpnTimeManager.freeTime while the view lives.
 */
package com.sellanor.android.monetize

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.navigation.fragment.findNavController
import com.fenlavik.android.AdManager
import com.fenlavik.android.AdManagerInterface
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.sellanor.analytic.AnalyticManager
import com.sellanor.android.ConfigManager
import com.sellanor.android.R
import com.sellanor.android.baseabstract.MyFragment
import com.sellanor.android.databinding.DialogTimeBinding
import com.sellanor.android.databinding.FragmentTimeSelectBinding
import com.sellanor.android.databinding.FragmentTimeWatchedBinding
import com.sellanor.android.lib.MyLib
import com.sellanor.android.monetize.time.VpnTimeManager

/** Extra VPN time: choose a number of rewarded ads, watch them one by one, get the time added. */
class ExtendVpnFragment : MyFragment() {

    /**
     * showSelect and showWatched replace this container's children; the freeTime observer looks up
     * tv_leftTime in whichever layout is current and does nothing when it is absent.
     */
    private lateinit var mRoot: FrameLayout
    /**
     * Ads chosen and ads watched in the current run; both reset when a count button is pressed.
     */
    private var mTotal = 0
    private var mWatched = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mRoot = FrameLayout(inflater.context)
        showSelect()
        VpnTimeManager.freeTime.observe(viewLifecycleOwner) { ms ->
            mRoot.findViewById<TextView>(R.id.tv_leftTime)?.text = MyLib.getSmartFormattedTimeByMillis(ms)
        }
        AnalyticManager.logEvent("screen_extend_showed")
        return mRoot
    }

    private fun showSelect() {
        // removeAllViews runs before inflating, so the new layout becomes the container's only
        // child.
        val b = FragmentTimeSelectBinding.inflate(layoutInflater, mRoot.also { it.removeAllViews() }, true)
        b.tvLeftTime.text = MyLib.getSmartFormattedTimeByMillis(VpnTimeManager.getFreeTime())
        b.ivClose.setOnClickListener { close() }
        mapOf(b.btn1ad to 1, b.btn3ads to 3, b.btn5ads to 5, b.btn10ads to 10).forEach { (bt, n) ->
            bt.setOnClickListener {
                AnalyticManager.logEventSegment("extend_ads_chosen", "$n")
                mTotal = n
                mWatched = 0
                watchNextAd()
            }
        }
    }

    private fun showWatched() {
        val b = FragmentTimeWatchedBinding.inflate(layoutInflater, mRoot.also { it.removeAllViews() }, true)
        b.tvWatchedAds.text = getString(R.string.extend_watched, mWatched, mTotal)
        // Time added is the watched count times the per-ad time; for example, 3 ads at 600,000 ms
        // show "30:00".
        b.tvTimeAdd.text = getString(R.string.extend_added, MyLib.getSmartFormattedTimeByMillis(mWatched * ConfigManager.timePerAdMillis))
        // The next-ad button is hidden once the chosen count is reached.
        b.btNextAd.visibility = if (mWatched < mTotal) View.VISIBLE else View.GONE
        b.btNextAd.setOnClickListener { watchNextAd() }
        b.btnGoPremium.setOnClickListener { PremiumManager.startPurchase(mAct) }
    }

    private fun watchNextAd() {
        AdManager.startRewardedFlow(mAct, false, "extend", object : AdManagerInterface.RewardedListener {
            override fun onEarnedAndClosed() {
                // Time is credited and counted before the view check, so a reward earned after the
                // view is gone is still kept.
                VpnTimeManager.addTime(ConfigManager.timePerAdMillis)
                mWatched++
                AnalyticManager.logEvent("extend_ad_watched")
                // Without a view the container can't be updated, but the counters have still
                // moved.
                if (!isAdded || view == null) return
                showWatched()
                if (mWatched >= mTotal) showDoneDialog()
            }

            override fun onError(msg: String?) {
                if (isAdded) Toast.makeText(mAct, R.string.extend_notAdded, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun showDoneDialog() {
        val b = DialogTimeBinding.inflate(layoutInflater)
        b.tvAddedHoursTitle.text = getString(R.string.extend_doneTitle, MyLib.getSmartFormattedTimeByMillis(mWatched * ConfigManager.timePerAdMillis))
        b.tvAddedHoursSummary.text = getString(R.string.extend_leftNow, MyLib.getSmartFormattedTimeByMillis(VpnTimeManager.getFreeTime()))
        val dialog = MaterialAlertDialogBuilder(mAct).setView(b.root).setCancelable(false).show()
        b.btnUseVpn.setOnClickListener { dialog.dismiss(); close() }
        b.btnAddMoreTime.setOnClickListener { dialog.dismiss(); showSelect() }
    }

    private fun close() {
        // Finishes the host activity when shown there; otherwise pops this destination off the
        // navigation back stack.
        if (mAct is ExtendVpnActivity) mAct.finish() else findNavController().popBackStack()
    }
}
