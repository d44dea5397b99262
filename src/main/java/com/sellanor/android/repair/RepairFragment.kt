/*
 * Runs a repair screen that starts a network scan through RepairViewModel and mirrors each
 * LiveData it exposes onto the views of a data-bound layout. onViewCreated sets the bar colors,
 * registers one observer per LiveData against the view lifecycle, and only then starts scanning
 * with a NetworkScannerImpl. The Google and Facebook handlers each update their own line and then
 * recompute a shared status icon from both current values. A SUCCESS scan status may trigger an
 * interstitial ad, and both exit controls log an analytics event before popping the navigation
 * back stack.
 */
package com.sellanor.android.repair

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.fenlavik.android.AdManager
import com.sellanor.analytic.AnalyticManager
import com.sellanor.android.MainActivity
import com.sellanor.android.PlacementManager
import com.sellanor.android.R
import com.sellanor.android.databinding.RepairFragmentBinding
import com.sellanor.android.dto.NetworkInfoWithStatus
import com.sellanor.android.dto.NetworkType
import com.sellanor.android.dto.ScanningResult
import com.sellanor.android.utils.NetworkScannerImpl

class RepairFragment : Fragment() {
    /**
     * Created in onCreateView through ViewModelProvider(this), so it is scoped to this fragment
     * and the same instance is returned after a configuration change.
     */
    private lateinit var viewModel: RepairViewModel
    /**
     * Assigned in onCreateView, and every handler below reads it, so handlers must only run after
     * that point; the observers registered with viewLifecycleOwner ensure this.
     */
    private lateinit var binding: RepairFragmentBinding
    /**
     * The cast happens on first access, so a host activity of another type fails there with a
     * ClassCastException; the first use is in onViewCreated, when the fragment is attached.
     */
    private val mainActivity by lazy {
        requireActivity() as MainActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.repair_fragment, container, false)
        // Both the OK button and the back layout leave the screen the same way; because the OK
        // button is hidden while the scan is LOADING, only the back layout can exit during a scan.
        binding.okButton.setOnClickListener { popBack() }
        binding.backLayout.setOnClickListener { popBack() }
        viewModel = ViewModelProvider(this).get(RepairViewModel::class.java)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Sets the colors once per view creation, unlike the bar hiding in onResume, which repeats
        // on every resume.
        mainActivity.setStatusBarAndNavigationAndBannerColor(
            ContextCompat.getColor(requireContext(), R.color.blue_700),
            ContextCompat.getColor(requireContext(), R.color.blue_400),
            false
        )

        // Observers tied to viewLifecycleOwner are removed when the view is destroyed, and
        // LiveData gives a new view the latest value, so the screen state is redrawn after
        // recreation.
        viewModel.networkType.observe(viewLifecycleOwner) {
            handleConnectionType(it)
        }

        viewModel.googleAvailable.observe(viewLifecycleOwner) {
            handleGoogleAvailable(it)
        }

        viewModel.facebookAvailable.observe(viewLifecycleOwner) {
            handleFacebookAvailable(it)
        }

        // Controls the overall progress area and OK button; it is separate from networkInfo, which
        // fills the VPN service card.
        viewModel.scanStatus.observe(viewLifecycleOwner) {
            when (it) {
                ScanningResult.LOADING -> {
                    binding.mainProgress.visibility = View.VISIBLE
                    binding.progressBarCircle.visibility = View.VISIBLE
                    binding.okButton.visibility = View.GONE
                }

                ScanningResult.SUCCESS -> {
                    // The ad is requested only when this placement's isLucky() returns true;
                    // because LiveData redelivers SUCCESS to a recreated view, the check also runs
                    // again at that point.
                    val inter = PlacementManager.get().INTER_REPAIR
                    if (inter.isLucky()) {
                        AdManager.showInterstitialAd(
                            requireActivity(),
                            inter.name
                        )
                    }
                    binding.mainProgress.visibility = View.GONE
                    binding.progressBarCircle.visibility = View.VISIBLE
                    binding.okButton.visibility = View.VISIBLE
                    binding.progressBarCircle.setImageDrawable(
                        AppCompatResources.getDrawable(requireContext(), R.drawable.ic_subtract)
                    )
                }

                else -> {
                    // Any status other than LOADING or SUCCESS, FAILURE included, hides the
                    // spinner and shows the OK button with the ic_round_done icon.
                    binding.mainProgress.visibility = View.GONE
                    binding.progressBarCircle.visibility = View.VISIBLE
                    binding.okButton.visibility = View.VISIBLE
                    binding.progressBarCircle.setImageDrawable(
                        AppCompatResources.getDrawable(requireContext(), R.drawable.ic_round_done)
                    )
                }
            }
        }

        viewModel.networkInfo.observe(viewLifecycleOwner) {
            handleNetworkInfo(it)
        }
        // A new scanner built from the current context is passed on every view creation, so the
        // scan starts again whenever this view is recreated.
        NetworkScannerImpl(requireContext()).let {
            viewModel.startScanning(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the toolbar and bottom navigation are hidden again each time
        // this screen returns to the foreground.
        mainActivity.hideToolbar()
        mainActivity.hideBottomNavigation()
    }

    /**
     * Fills the VPN service card from one NetworkInfoWithStatus. LOADING shows the spinner and the
     * loading word on every line. SUCCESS shows the measured latency and packet loss, with fixed
     * words for the DNS and bypassing lines. FAILURE shows failure words. Only latency and packet
     * loss come from networkInfo; the other three lines depend on the status alone.
     */
    private fun handleNetworkInfo(networkInfoWithStatus: NetworkInfoWithStatus) {
        binding.cardVpnService.apply {
            // This when has no else branch because it covers each of the three ScanningResult
            // values.
            when (networkInfoWithStatus.scanningResult) {
                ScanningResult.LOADING -> {
                    findViewById<ProgressBar>(R.id.vpnServiceProgress).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.vpnServiceStatus).visibility = View.GONE
                    findViewById<TextView>(R.id.tvLatency).text =
                        getString(
                            R.string.repair_latency,
                            getString(R.string.repair_loading)
                        )

                    findViewById<TextView>(R.id.tvPacketLoss).text =
                        getString(
                            R.string.repair_packet_loss,
                            getString(R.string.repair_loading)

                        )

                    findViewById<TextView>(R.id.tvDNSLeak).text =
                        getString(R.string.repair_dns_leak, getString(R.string.repair_loading))

                    findViewById<TextView>(R.id.tvSystemDNS).text =
                        getString(
                            R.string.repair_dns_connectivity,
                            getString(R.string.repair_loading)
                        )

                    findViewById<TextView>(R.id.tvBypassing).text =
                        getString(R.string.repair_bypassing, getString(R.string.repair_loading))
                }

                ScanningResult.SUCCESS -> {
                    findViewById<ProgressBar>(R.id.vpnServiceProgress).visibility = View.GONE
                    findViewById<ImageView>(R.id.vpnServiceStatus).visibility = View.VISIBLE

                    // Uses the same icon as the overall SUCCESS state in the scanStatus observer.
                    findViewById<ImageView>(
                        R.id.vpnServiceStatus
                    ).setImageDrawable(
                        AppCompatResources.getDrawable(requireContext(), R.drawable.ic_subtract)
                    )

                    // networkInfo is read with a safe call, and the latency is followed by " ms";
                    // for example, 42 gives "42 ms".
                    findViewById<TextView>(
                        R.id.tvLatency
                    ).text = getString(
                        R.string.repair_latency,
                        "${networkInfoWithStatus.networkInfo?.latency} ms"
                    )

                    // For example packetLoss 0 gives "0%".
                    findViewById<TextView>(
                        R.id.tvPacketLoss
                    ).text = getString(
                        R.string.repair_packet_loss,
                        "${networkInfoWithStatus.networkInfo?.packetLoss}%"
                    )

                    findViewById<TextView>(
                        R.id.tvDNSLeak
                    ).text = getString(R.string.repair_dns_leak, getString(R.string.repair_secure))

                    findViewById<TextView>(R.id.tvSystemDNS).text =
                        getString(
                            R.string.repair_dns_connectivity,
                            getString(R.string.repair_success)
                        )

                    findViewById<TextView>(R.id.tvBypassing).text =
                        getString(R.string.repair_bypassing, getString(R.string.repair_success))
                }

                ScanningResult.FAILURE -> {
                    findViewById<ProgressBar>(R.id.vpnServiceProgress).visibility = View.GONE
                    findViewById<ImageView>(R.id.vpnServiceStatus).visibility = View.VISIBLE

                    // Uses the same icon as the overall non-SUCCESS state.
                    findViewById<ImageView>(
                        R.id.vpnServiceStatus
                    ).setImageDrawable(
                        AppCompatResources.getDrawable(requireContext(), R.drawable.ic_round_done)
                    )

                    findViewById<TextView>(
                        R.id.tvLatency
                    ).text = getString(
                        R.string.repair_latency,
                        getString(R.string.repair_failure)
                    )

                    findViewById<TextView>(
                        R.id.tvPacketLoss
                    ).text = getString(
                        R.string.repair_packet_loss,
                        getString(R.string.repair_failure)
                    )

                    // Here the DNS leak line switches to the no-secure word, while the other lines
                    // show the failure word.
                    findViewById<TextView>(
                        R.id.tvDNSLeak
                    ).text =
                        getString(R.string.repair_dns_leak, getString(R.string.repair_no_secure))

                    findViewById<TextView>(R.id.tvSystemDNS).text =
                        getString(
                            R.string.repair_dns_connectivity,
                            getString(R.string.repair_failure)
                        )

                    findViewById<TextView>(R.id.tvBypassing).text =
                        getString(R.string.repair_bypassing, getString(R.string.repair_failure))
                }
            }
        }
    }

    /**
     * Maps the network type to a line of text and an optional icon, then applies both to the
     * network card. TYPE_UNDEFINED is treated as still loading, with the spinner shown and the
     * icon hidden. A null type, or any type not listed here, falls to the else branch and shows
     * the undefined text with ic_round_done.
     */
    private fun handleConnectionType(networkType: NetworkType?) {
        var statusText: String? = null
        var statusDrawable: Drawable? = null
        var isLoading = false
        when (networkType) {
            NetworkType.TYPE_UNDEFINED -> {
                isLoading = true
                statusText =
                    getString(R.string.repair_available_network, getString(R.string.repair_loading))
            }

            NetworkType.TYPE_WIFI -> {
                statusDrawable =
                    AppCompatResources.getDrawable(requireContext(), R.drawable.ic_subtract)
                statusText =
                    getString(R.string.repair_available_network, getString(R.string.wifi))
            }

            NetworkType.TYPE_MOBILE -> {
                statusDrawable =
                    AppCompatResources.getDrawable(requireContext(), R.drawable.ic_subtract)
                statusText =
                    getString(R.string.repair_available_network, getString(R.string.mobile))
            }

            NetworkType.TYPE_NO_CONNECTION -> {
                statusDrawable =
                    AppCompatResources.getDrawable(requireContext(), R.drawable.ic_round_done)
                statusText =
                    getString(R.string.repair_available_network, getString(R.string.no_connection))
            }

            else -> {
                statusDrawable =
                    AppCompatResources.getDrawable(requireContext(), R.drawable.ic_round_done)
                statusText =
                    getString(R.string.repair_available_network, getString(R.string.undefined))
            }
        }

        // The spinner and the icon are always set to opposite visibilities, so exactly one of them
        // shows.
        binding.cardNetwork.findViewById<ProgressBar>(R.id.networkProgress).visibility =
            if (isLoading) View.VISIBLE else View.GONE

        binding.cardNetwork.findViewById<ImageView>(R.id.networkStatus).visibility =
            if (isLoading) View.GONE else View.VISIBLE

        binding.cardNetwork.findViewById<TextView>(R.id.tvNetworkType).text = statusText
        // statusDrawable stays null only for TYPE_UNDEFINED; in that case the hidden icon keeps
        // whatever drawable it had before.
        statusDrawable?.let {
            binding.cardNetwork.findViewById<ImageView>(
                R.id.networkStatus
            ).setImageDrawable(it)
        }
    }

    /**
     * Updates only the Facebook line, then recomputes the shared icon, because that icon depends
     * on both sites.
     */
    private fun handleFacebookAvailable(scanningResult: ScanningResult) {
        val statusText = when (scanningResult) {
            ScanningResult.LOADING -> {
                getString(R.string.repair_facebook, getString(R.string.repair_loading))
            }

            ScanningResult.SUCCESS -> {
                getString(R.string.repair_facebook, getString(R.string.repair_success))
            }

            ScanningResult.FAILURE -> {
                getString(R.string.repair_facebook, getString(R.string.repair_failure))
            }
        }
        binding.cardCommonWebsite.findViewById<TextView>(R.id.tvFacebook).text = statusText
        setCommonWebsiteStatus()
    }

    /**
     * Mirrors handleFacebookAvailable for the Google line; both handlers call
     * setCommonWebsiteStatus, so the shared icon reflects whichever result arrived last.
     */
    private fun handleGoogleAvailable(scanningResult: ScanningResult) {
        val statusText = when (scanningResult) {
            ScanningResult.LOADING -> {
                getString(R.string.repair_google, getString(R.string.repair_loading))
            }

            ScanningResult.SUCCESS -> {
                getString(R.string.repair_google, getString(R.string.repair_success))
            }

            ScanningResult.FAILURE -> {
                getString(R.string.repair_google, getString(R.string.repair_failure))
            }
        }
        binding.cardCommonWebsite.findViewById<TextView>(R.id.tvGoogle).text = statusText

        setCommonWebsiteStatus()
    }

    /**
     * Derives one icon from both site results, read directly from the ViewModel, with loading
     * taking priority over failure. For example, Google FAILURE with Facebook LOADING keeps the
     * spinner, Google FAILURE with Facebook SUCCESS shows ic_round_done, and both SUCCESS show
     * ic_subtract.
     */
    private fun setCommonWebsiteStatus() {
        // If either value is still null, it matches neither LOADING nor FAILURE, so it counts like
        // SUCCESS in the checks below.
        val isFacebookLoading = viewModel.facebookAvailable.value == ScanningResult.LOADING
        val isGoogleLoading = viewModel.googleAvailable.value == ScanningResult.LOADING

        val isFacebookFailure = viewModel.facebookAvailable.value == ScanningResult.FAILURE
        val isGoogleFailure = viewModel.googleAvailable.value == ScanningResult.FAILURE

        if (isFacebookLoading || isGoogleLoading) {
            binding.cardCommonWebsite.findViewById<ProgressBar>(R.id.commonProgress).visibility =
                View.VISIBLE
            binding
                .cardCommonWebsite.findViewById<ImageView>(R.id.websiteStatus).visibility =
                View.GONE

        } else if (isFacebookFailure || isGoogleFailure) {
            binding.cardCommonWebsite.findViewById<ProgressBar>(R.id.commonProgress).visibility =
                View.GONE
            binding.cardCommonWebsite.findViewById<ImageView>(R.id.websiteStatus).visibility =
                View.VISIBLE
            binding.cardCommonWebsite.findViewById<ImageView>(
                R.id.websiteStatus
            ).setImageDrawable(
                AppCompatResources.getDrawable(requireContext(), R.drawable.ic_round_done)
            )
        } else {
            binding.cardCommonWebsite.findViewById<ProgressBar>(R.id.commonProgress).visibility =
                View.GONE
            binding.cardCommonWebsite.findViewById<ImageView>(R.id.websiteStatus).visibility =
                View.VISIBLE

            binding.cardCommonWebsite.findViewById<ImageView>(
                R.id.websiteStatus
            ).setImageDrawable(
                AppCompatResources.getDrawable(requireContext(), R.drawable.ic_subtract)
            )
        }
    }

    /**
     * Logs the event before popping, so it is recorded for both exit controls; popBackStack
     * returns false and stays on the screen if there is nothing to pop.
     */
    private fun popBack() {
        AnalyticManager.logEvent("repair_screen_back")
        findNavController().popBackStack()
    }
}
