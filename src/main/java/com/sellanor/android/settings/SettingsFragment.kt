/*
 * Builds the settings screen: onCreateView inflates the binding, wires a click listener on each
 * row and fills the language, rate and about rows. initLangSettings loads the language titles,
 * codes, selected position and current code, which the language dialog and setLangAndRestart read
 * later. Picking a language sets the locale through Lingver, finishes the activity along with
 * those below it that share its affinity, and starts SplashActivity. A burst of quick taps on the
 * about row opens a numeric password dialog, and a matching code turns on debug mode. The fragment
 * casts its host to MainActivity.
 */
package com.sellanor.android.settings

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.sellanor.analytic.AnalyticManager
import com.sellanor.android.ConfigManager
import com.sellanor.android.MainActivity
import com.sellanor.android.R
import com.sellanor.android.SplashActivity
import com.sellanor.android.VpnApplication
import com.sellanor.android.baseabstract.MyFragment
import com.sellanor.android.databinding.FragmentSettingsBinding
import com.sellanor.android.lib.IntentUtils
import com.yariksoffice.lingver.Lingver
import timber.log.Timber

class SettingsFragment : MyFragment() {
    private lateinit var mBinding: FragmentSettingsBinding

    //------vars for language setting-------
    private lateinit var mArrLangTitles: Array<String>
    /**
     * Parallel to mArrLangTitles: index i in one array matches index i in the other, and both the
     * summary lookup and the dialog rely on this.
     */
    private lateinit var mArrLangValues: Array<String>
    /**
     * Stays -1 when the locale's language is not among the values; passed to setSingleChoiceItems,
     * so no item starts checked.
     */
    private var mLangPos = 0
    /**
     * Read only as the "from" part of the language analytics segment.
     */
    private var mAppLang: String? = null

    //-----debug stuff---------
    private var mLastClickTime: Long = 0
    /**
     * Counts taps on the about row within the current burst.
     */
    private var mClicksAmount = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mBinding = FragmentSettingsBinding.inflate(layoutInflater)
        setListeners()
        initLangSettings()

        //init rateApp
        mBinding.vgRateApp.root.visibility =
            if (RateHelper.get().isUserCanBeLoyalNow) View.VISIBLE else View.GONE

        //init about settings
        mBinding.vgAbout.setSummary(
            String.format(
                "%s %s-%d",
                getString(R.string.app_name2),
                "3.7.2",
                27
            )
        )

        //log screen showed
        AnalyticManager.logEvent("screen_settings_showed")
        return mBinding.root
    }

    /**
     * Runs on every return to this screen, so the toolbar, bottom navigation and colors are set
     * again; the casts throw if the host is not MainActivity.
     */
    override fun onResume() {
        super.onResume()
        (requireActivity() as MainActivity).showToolbar()
        (requireActivity() as MainActivity).showBottomNavigation()
        (requireActivity() as MainActivity).setStatusBarAndNavigationAndBannerColor(
            ContextCompat.getColor(
                requireActivity(),
                R.color.gray_200
            ), ContextCompat.getColor(requireActivity(), R.color.gray_200), true
        )
    }

    /**
     * Finds the index of the locale's language code in the values; for example, if the language is
     * "de" and the values hold "de" at index 2, the summary shows the title at index 2. With no
     * match, the summary shows a generic message and mAppLang becomes "en".
     */
    private fun initLangSettings() {
        mArrLangTitles = resources.getStringArray(R.array.langTitles)
        mArrLangValues = resources.getStringArray(R.array.langValues)
        mLangPos = -1
        val appLocal639v1 = Lingver.getInstance().locale.language
        for (i in mArrLangValues.indices) {
            if (mArrLangValues[i] == appLocal639v1) {
                mLangPos = i
                break
            }
        }
        mBinding.vgLanguage.setSummary(
            if (mLangPos >= 0) mArrLangTitles[mLangPos] else getString(
                R.string.settings_language_msg
            )
        )
        mAppLang = if (mLangPos >= 0) mArrLangValues[mLangPos] else "en"
    }

    private fun setListeners() {
        mBinding.vgLanguage.root.setOnClickListener { showLanguageDialog() }
        mBinding.vgRateApp.root.setOnClickListener {
            RateHelper.get().requestManualRating(
                mAct
            )
        }
        mBinding.vgShareApp.root.setOnClickListener {
            val shareLinkMsg = getString(R.string.share_link_msg)
            val shareSubjectMsg =
                getString(R.string.share_subject_msg, getString(R.string.app_storeUrl))
            val i = IntentUtils.getShareIntent(shareLinkMsg, shareSubjectMsg)
            if (mAct.checkIntent(i)) startActivity(i)
        }
        mBinding.vgReportProblem.root.setOnClickListener {
            val subject = getString(
                R.string.settings_problemEmailSubject_msg,
                getString(R.string.app_name2) + " 3.7.2"
            )
            val intent = IntentUtils.getSendEmailIntent(getString(R.string.app_email), subject)
            if (intent.resolveActivity(mAct.packageManager) == null) startActivity(
                Intent.createChooser(intent, getString(R.string.rate_sendEmail_title))
            ) else startActivity(intent)
        }
        mBinding.vgPrivacy.root.setOnClickListener {
            val i = IntentUtils.getBrowserIntent(getString(R.string.app_policyUrl))
            if (mAct.checkIntent(i)) startActivity(i)
        }
        mBinding.vgAbout.root.setOnClickListener {
            // While debug mode is on, taps only show the snackbar and leave the counter unchanged.
            if (VpnApplication.sIsDebugMode) {
                Snackbar.make(
                    mBinding.root,
                    R.string.debug_debugIsAlreadyOn,
                    Snackbar.LENGTH_LONG
                ).show()
                return@setOnClickListener
            }
            // a pause of a second or more between clicks resets the counter
            if (mLastClickTime != 0L && System.currentTimeMillis() >= mLastClickTime + 1000) {
                mLastClickTime = 0
                mClicksAmount = 0
            } else {
                // The first tap sets the count to 1, and each tap within a second of the previous
                // one adds 1, so the tenth quick tap opens the dialog. A tap after a pause only
                // clears the counter and is not counted, so the next tap starts again at 1.
                mLastClickTime = System.currentTimeMillis()
                mClicksAmount++
                if (mClicksAmount >= 10) {
                    mClicksAmount = 0
                    showPasswordDialog()
                }
            }
        }
    }

    private fun showLanguageDialog() {
        val builder = MaterialAlertDialogBuilder(mAct)
            .setTitle(R.string.settings_language_title)
        builder.setSingleChoiceItems(mArrLangTitles, mLangPos, null)
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                val position = (dialog as AlertDialog).listView.checkedItemPosition
                if (position == ListView.INVALID_POSITION) {
                    return@setPositiveButton
                }
                // Picking the language that is already active still restarts the app.
                setLangAndRestart(mArrLangValues[position])
            }
            .setNegativeButton(android.R.string.cancel, null).show()
    }

    private fun setLangAndRestart(langCode639v1: String) {
        // The segment is "old-new", e.g. "en-de".
        AnalyticManager.logEventSegment(
            "lang_customLang_selected",
            "$mAppLang-$langCode639v1"
        )

        //change lang and restart
        Lingver.getInstance().setLocale(mApp, langCode639v1)
        // The activities are finished before the splash screen starts, so the app is built again
        // from the splash with the new locale.
        mAct.finishAffinity()
        startActivity(Intent(mAct, SplashActivity::class.java))
    }

    private fun showPasswordDialog() {
        val input = EditText(mAct)
        input.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        input.requestFocus()
        val alertDialog = MaterialAlertDialogBuilder(
            mAct
        )
            .setTitle("Input")
            .setView(input)
            .setCancelable(false)
            .setPositiveButton(
                android.R.string.ok
            ) { _, _ ->
                if (input.text.toString() == ConfigManager.debugCode) {
                    // A wrong code closes the dialog without any message. On a match,
                    // invalidateOptionsMenu makes the activity rebuild its options menu so it can
                    // reflect the new flag.
                    VpnApplication.sIsDebugMode = true
                    Timber.i("Debug mode is ON")
                    mAct.invalidateOptionsMenu()
                }
            }
            .setNegativeButton(R.string.action_cancel, null)
            .create()
        // Set before show() so the keyboard opens with the dialog.
        alertDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        alertDialog.show()
    }
}
