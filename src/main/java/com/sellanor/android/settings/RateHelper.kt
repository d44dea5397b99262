/*
 * init creates the single instance, which holds the rating flag in its own preferences; get
 * returns that instance and throws until init has run. The dialog saves the flag before acting on
 * the rating, so the user is not asked again even when no app can open the store link.
 */
package com.sellanor.android.settings

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.sellanor.android.R
import com.sellanor.android.baseabstract.MyActivity
import com.sellanor.android.databinding.DialogRateBinding
import com.sellanor.android.databinding.ItemRateBinding
import com.sellanor.android.lib.IntentUtils

/**
 * Asks for a rating until the user has given one: a high rating opens the store page, a low one
 * the feedback e-mail.
 */
class RateHelper private constructor(private val mPrefs: SharedPreferences) {
    /**
     * True until a rating of at least one star has been sent.
     */
    val isUserCanBeLoyalNow: Boolean
        get() = !mPrefs.getBoolean(KEY_RATED, false)

    fun requestManualRating(activity: MyActivity) {
        val dialogBinding = DialogRateBinding.inflate(activity.layoutInflater)
        val itemBinding = ItemRateBinding.inflate(activity.layoutInflater, dialogBinding.root, true)
        val dialog = MaterialAlertDialogBuilder(activity).setView(dialogBinding.root).show()
        itemBinding.btnRate.setOnClickListener {
            val rating = itemBinding.rbRating.rating
            // No star chosen yet: nothing to send.
            if (rating < 1) return@setOnClickListener
            mPrefs.edit().putBoolean(KEY_RATED, true).apply()
            dialog.dismiss()
            // Four or five stars go to the store page and anything lower goes to feedback; a
            // rating of 3.5 counts as low.
            if (rating >= HIGH_RATING) {
                val i = IntentUtils.getBrowserIntent(activity.getString(R.string.app_storeUrl))
                // The store page opens only when activity.checkIntent accepts the intent;
                // otherwise nothing further happens.
                if (activity.checkIntent(i)) activity.startActivity(i)
            } else {
                val subject = activity.getString(R.string.rate_feedbackSubject_msg, activity.getString(R.string.app_name2))
                val i = IntentUtils.getSendEmailIntent(activity.getString(R.string.app_email), subject)
                // When checkIntent rejects the e-mail intent, a chooser for it is started instead.
                activity.startActivity(
                    if (activity.checkIntent(i)) i
                    else Intent.createChooser(i, activity.getString(R.string.rate_sendEmail_title))
                )
            }
        }
    }

    companion object {
        private const val HIGH_RATING = 4
        private const val KEY_RATED = "rated"
        private var sInstance: RateHelper? = null

        /** Loads the rating state of the app's context; called by the application on start. */
        @JvmStatic
        fun init(context: Context) {
            sInstance = RateHelper(context.getSharedPreferences("rate_helper", Context.MODE_PRIVATE))
        }

        @JvmStatic
        fun get(): RateHelper = sInstance ?: throw IllegalStateException("RateHelper.init was not called")
    }
}
