/*
 * Drives the VPN home screen: HomeViewModel publishes connection state, remaining time, public IP
 * and server-config progress as LiveData, and the observers here turn each value into button, text
 * and dialog changes. Three connect controls share one click handler and are kept in step by
 * setButtonsChecked and setButtonsActivated, whose pair of flags encodes the current state for
 * that handler. Taps call enableConnection or disableConnection on the view model, and the view
 * model answers through connectionState. Two flags set on a connect tap make the next CONNECTED
 * state show an interstitial and open the status screen once.
 */
package com.sellanor.android.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.fenlavik.android.AdManager
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.sellanor.analytic.AnalyticManager
import com.sellanor.android.ConfigManager
import com.sellanor.android.MainActivity
import com.sellanor.android.PlacementManager
import com.sellanor.android.R
import com.sellanor.android.backend.VpnInfo
import com.sellanor.android.baseabstract.MyFragment
import com.sellanor.android.databinding.FragmentHomeBinding
import com.sellanor.android.lib.MyLib
import com.sellanor.android.utils.navigateSafety
import timber.log.Timber

class HomeFragment : MyFragment() {

    private val mViewModel: HomeViewModel by viewModels()
    private lateinit var mBinding: FragmentHomeBinding
    private var mBtAnimation: Animation? = null
    private var mLeftVpnTime = 0L
    private var mShowInterOnConnectStatus = false
    private var mCanNavigateConnectionStatus = false

    private var mVpnListBSDialogFragment: VpnListBSDialogFragment? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinding = FragmentHomeBinding.inflate(layoutInflater)
        // After recreation the child fragment manager may still hold the server list sheet under
        // its tag, so that instance is reused instead of creating a second one.
        if(savedInstanceState != null) {
            mVpnListBSDialogFragment = childFragmentManager
                .findFragmentByTag(VpnListBSDialogFragment.fragmentTag) as VpnListBSDialogFragment?
        }
        if(mVpnListBSDialogFragment == null) {
            mVpnListBSDialogFragment = VpnListBSDialogFragment.newInstance()
        }
        setViewListeners()
        setViewModelObservers()
        mBinding.tvIp.visibility = if (ConfigManager.getHideIp()) View.GONE else View.VISIBLE
        // Boost and repair stay hidden until the CONNECTED branch of the state observer shows
        // them, and the DISCONNECTING branch hides them again.
        mBinding.btBoost.visibility = View.GONE
        mBinding.btRepair.visibility = View.GONE
        AnalyticManager.logEvent("screen_vpn_showed")
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView has registered the observers, so values the view model publishes
        // during init reach the views.
        mViewModel.init()
    }

    override fun onResume() {
        super.onResume()
        (requireActivity() as MainActivity).run {
            showToolbar()
            showBottomNavigation()
            setStatusBarAndNavigationAndBannerColor(
                ContextCompat.getColor(this, R.color.gray_200),
                ContextCompat.getColor(this, R.color.gray_200),
                true
            )
        }
    }

    private fun setViewModelObservers() {
        mViewModel.connectionState.observe(viewLifecycleOwner) { state: HomeViewModel.State ->
            Timber.d("vpn state = $state")
            // The rotation animation is loaded once and reused for every later CONNECTING state.
            if (mBtAnimation == null) {
                mBtAnimation = AnimationUtils.loadAnimation(mAct, R.anim.anim_rotate_center)
            }
            // Cleared on every state change, so the icon spins only while the state stays
            // CONNECTING.
            mBinding.btConnectionIcon.clearAnimation()
            when (state) {
                HomeViewModel.State.DISABLED -> setConnectReadyState()

                // CONNECTING is the only state that sets both checked and activated, and CONNECTED
                // sets only activated. Disconnected, DISCONNECTING, NO_NETWORK and ERROR set
                // neither flag.
                HomeViewModel.State.CONNECTING -> {
                    setButtonsChecked(true)
                    setButtonsActivated(true)
                    mBinding.btConnect.setText(R.string.home_vpnStateConnecting_msg)
                    mBinding.tvConnectionState.setText(R.string.home_vpnStateConnecting_msg)
                    mBinding.btConnectionIcon.startAnimation(mBtAnimation)
                }

                HomeViewModel.State.CONNECTED -> {
                    // The flag is set only by a connect tap and cleared here before use, so a
                    // later CONNECTED value does not show the ad again. The ad is shown only when
                    // isLucky() returns true.
                    if (mShowInterOnConnectStatus) {
                        mShowInterOnConnectStatus = false
                        PlacementManager.get().INTER_VPN_ON.run {
                            if (isLucky()) {
                                AdManager.showInterstitialAd(requireActivity(), name)
                            }
                        }
                    }
                    setButtonsChecked(false)
                    setButtonsActivated(true)
                    mBinding.btBoost.visibility = View.VISIBLE
                    mBinding.btRepair.visibility = View.VISIBLE
                    mBinding.btConnect.setText(R.string.home_stop_action)
                    mBinding.tvConnectionState.setText(R.string.home_vpnStateConnected_msg)
                    // Cleared before navigating, so a CONNECTED value delivered again, for example
                    // the last value LiveData replays to a new view, does not open the status
                    // screen a second time.
                    if (mCanNavigateConnectionStatus) {
                        AnalyticManager.logEvent("status_screen")
                        mCanNavigateConnectionStatus = false
                        findNavController().navigateSafety(HomeFragmentDirections.connectionStatusAction())
                    }
                }

                HomeViewModel.State.DISCONNECTING -> {
                    setButtonsChecked(false)
                    setButtonsActivated(false)
                    mBinding.btBoost.visibility = View.GONE
                    mBinding.btRepair.visibility = View.GONE
                    mBinding.btConnect.setText(R.string.home_vpnStateDisconnecting_msg)
                    mBinding.tvConnectionState.setText(R.string.home_vpnStateDisconnecting_msg)
                }

                HomeViewModel.State.NO_NETWORK -> {
                    setConnectReadyState()
                    // When the connection error dialog is already attached, the no-network dialog
                    // is not shown on top of it.
                    if (!isConnectionErrorDialogShowing) {
                        mAct.showNoNetworkDialog()
                    }
                }

                HomeViewModel.State.ERROR -> {
                    setConnectReadyState()
                    // Safe to reach repeatedly, because showConnectionErrorDialog returns early
                    // while a dialog with its tag is attached.
                    showConnectionErrorDialog()
                }

                else -> {}
            }
        }
        // The latest remaining time is cached so the click handler can decide between connecting
        // and opening the extend screen without asking the view model.
        mViewModel.leftVpnTime.observe(viewLifecycleOwner) { time: Long ->
            mLeftVpnTime = time
            mBinding.tvLeftTime.text = MyLib.getSmartFormattedTimeByMillis(mLeftVpnTime)
        }
        // A non-null ip v is shown as "IP: v", and null falls back to the undefined-IP string.
        mViewModel.publicIp.observe(viewLifecycleOwner) { ip: String? ->
            mBinding.tvIp.text = ip?.run { String.format("IP: %s", this) }
                ?: getString(R.string.home_ipUndefined_msg)
        }
        // Only InProcess shows the loading indicator. Error shows the last known server and
        // Success shows the new one, and both hide the indicator.
        mViewModel.configStates.observe(viewLifecycleOwner) { state: HomeViewModel.ConfigRequest ->
            when (state) {
                is HomeViewModel.ConfigRequest.InProcess -> {
                    Timber.i("config state loading: ${state.loadingVpnInfo?.text}")
                    updateVpnInfoViews(state.loadingVpnInfo, true)
                }
                is HomeViewModel.ConfigRequest.Error -> {
                    Timber.i("config state error: ${state.lastVpnInfo?.text}, ${state.msg}")
                    updateVpnInfoViews(state.lastVpnInfo, false)
                }
                is HomeViewModel.ConfigRequest.Success -> {
                    Timber.i("config state succes: ${state.newVpnInfo.text}")
                    updateVpnInfoViews(state.newVpnInfo, false)
                }
            }
        }
    }

    private fun setConnectReadyState() {
        setButtonsChecked(false)
        setButtonsActivated(false)
        mBinding.btConnect.setText(R.string.home_connectVpn_action)
        mBinding.tvConnectionState.setText(R.string.home_vpnStateDisconnected_msg)
    }

    private fun setViewListeners() {
        // Shared by btConnect and btConnectBig. The handler reads isChecked, writes the opposite
        // value to all three controls, and then picks a branch from isChecked as read after that
        // write.
        val listener = View.OnClickListener { v: View ->
            with (v as MaterialButton) {
                setButtonsChecked(!this.isChecked)
                if (this.isChecked) {
                    mViewModel.disableConnection()
                } else {
                    // Not activated means the state observer last applied a disconnected,
                    // disconnecting or error state. Activated means CONNECTING or CONNECTED, which
                    // leads to the disconnect confirmation.
                    if (!this.isActivated) {
                        //is disconnected
                        AnalyticManager.logEvent("vpn_on_tap")
                        if (this== mBinding.btConnect)
                            AnalyticManager.logEvent("home_button_bot_enabled")
                        else
                            AnalyticManager.logEvent("home_button_top_enabled")
                        // With zero or negative remaining time no connection is attempted, and the
                        // user is sent to the extend screen instead. Otherwise both one-shot flags
                        // are armed for the next CONNECTED state.
                        if (mLeftVpnTime > 0) {
                            setButtonsChecked(true)
                            mCanNavigateConnectionStatus = true
                            mShowInterOnConnectStatus = true
                            mViewModel.enableConnection()
                        } else {
                            findNavController().navigateSafety(HomeFragmentDirections.actionHomeDestToExtendVpnFragment())
                        }
                    }
                    else {
                        //is connected
                        AnalyticManager.logEvent("vpn_off_tap")
                        showConfirmDisconnectDialog()
                    }
                }
            }
        }
        mBinding.btConnect.setOnClickListener(listener)
        mBinding.btConnectBig.setOnClickListener(listener)
        mBinding.tvIp.setOnClickListener { mViewModel.requestIp(false) }
        mBinding.btBoost.setOnClickListener {
            AnalyticManager.logEvent("boost_tapped")
            findNavController().navigate(R.id.boost_action)
        }
        mBinding.btRepair.setOnClickListener {
            AnalyticManager.logEvent("repair_tapped")
            findNavController().navigate(R.id.repair_action)
        }
        mBinding.ivInfo.setOnClickListener { AboutVpnBSDialogFragment.newInstance().show(mAct.supportFragmentManager, "AboutVpnBSD") }
        mBinding.ivAddTime.setOnClickListener {
            findNavController().navigateSafety(HomeFragmentDirections.actionHomeDestToExtendVpnFragment())
        }
        mBinding.llCountryButton.setOnClickListener {
            AnalyticManager.logEvent("home_server_select_pressed")
            // The same sheet instance is reused for every tap, so show is skipped while it is
            // already added to avoid adding it twice.
            mVpnListBSDialogFragment?.let{ f ->
                if (!f.isAdded) f.show(
                    childFragmentManager,
                    VpnListBSDialogFragment.fragmentTag
                )
            }
        }
    }

    /**
     * With a null vpnInfo the flag image is left as it was, and only the name text changes: a
     * loading message while loading, otherwise the not-available message.
     */
    private fun updateVpnInfoViews(vpnInfo: VpnInfo?, loading: Boolean) {
        mBinding.pbLoadingIndicator.visibility = if(loading) View.VISIBLE else View.GONE
        vpnInfo?.run {
            val item = VpnInfoItem(this)
            // The fastest-server entry gets a fixed label and icon in place of a country name and
            // flag.
            if(item.isFastest) {
                mBinding.tvCountryName.setText(R.string.server_fastest_msg)
                mBinding.ivCountryFlag.setImageResource(R.drawable.ic_fastest_vpn)
            } else {
                mBinding.tvCountryName.setText(item.countryName)
                mBinding.ivCountryFlag.setImageDrawable(item.getCountryFlagOrStub(mAct))
            }
        } ?: run {
            mBinding.tvCountryName.setText(if(loading) R.string.home_serversLoading_msg else R.string.home_serversNA_msg)
        }
    }

    /**
     * Writing the same value to all three controls keeps them showing one state, which the click
     * handler depends on when it reads isChecked back from whichever button was tapped.
     */
    private fun setButtonsChecked(checked: Boolean) {
        mBinding.btConnect.isChecked = checked
        mBinding.btConnectBig.isChecked = checked
        mBinding.btConnectionIcon.isChecked = checked
    }

    private fun setButtonsActivated(activated: Boolean) {
        mBinding.btConnect.isActivated = activated
        mBinding.btConnectBig.isActivated = activated
        mBinding.btConnectionIcon.isActivated = activated
    }

    private fun showConnectionErrorDialog() {
        if (isConnectionErrorDialogShowing) {
            return
        }
        // commitAllowingStateLoss lets the dialog be added even when the fragment's state has
        // already been saved. The tag used here is the one isConnectionErrorDialogShowing looks
        // up.
        childFragmentManager.beginTransaction()
            .add(
                ErrConnectingDialogFragment.getInstance(),
                ErrConnectingDialogFragment.FRAGMENT_TAG
            )
            .commitAllowingStateLoss()
    }

    /**
     * Evaluated on every access by a lookup in childFragmentManager, so it reflects whether the
     * dialog is attached at that moment.
     */
    private val isConnectionErrorDialogShowing: Boolean
        get() = childFragmentManager.findFragmentByTag(ErrConnectingDialogFragment.FRAGMENT_TAG) != null

    /**
     * Builds the confirmation from a layout inflated without a parent. Because the dialog is
     * cancelable, dismissing it by back or outside touch leaves the connection untouched.
     */
    private fun showConfirmDisconnectDialog() {
        val root = LayoutInflater.from(
            mAct
        )
            .inflate(R.layout.dialog_disconnect, null, false)
        val btnDisconnect: MaterialButton = root.findViewById(R.id.btn_disconnect)
        val btnLater: MaterialButton = root.findViewById(R.id.btn_later)
        val dialog = MaterialAlertDialogBuilder(mAct).apply {
            setView(root)
        }.setCancelable(true).show()
        btnDisconnect.setOnClickListener {
            // The interstitial is shown only when isLucky() returns true, and disableConnection
            // runs whether or not an ad was shown.
            PlacementManager.get().INTER_VPN_OFF.run {
                if (isLucky()) {
                    AdManager.showInterstitialAd(requireActivity(), name)
                }
            }
            mViewModel.disableConnection()
            dialog.dismiss()
        }
        // Closes the dialog only; the connection and button states are unchanged.
        btnLater.setOnClickListener { dialog.dismiss() }
    }
}
