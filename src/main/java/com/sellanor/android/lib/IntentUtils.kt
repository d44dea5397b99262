/*
 * Builds the share, e-mail and browser intents; none is started here, so callers launch them.
 */
package com.sellanor.android.lib

import android.content.Intent
import android.net.Uri

object IntentUtils {
    /**
     * A chooser for sending [text] with [subject] to any app that takes plain text.
     */
    fun getShareIntent(text: String, subject: String): Intent {
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, text)
            .putExtra(Intent.EXTRA_SUBJECT, subject)
        // A null title lets the chooser show the system's default heading.
        return Intent.createChooser(send, null)
    }

    fun getSendEmailIntent(email: String, subject: String): Intent {
        // The mailto: URI limits ACTION_SENDTO to e-mail apps; EXTRA_EMAIL repeats the address for
        // apps that read it.
        return Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email"))
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
    }

    fun getBrowserIntent(url: String): Intent {
        return Intent(Intent.ACTION_VIEW, Uri.parse(url))
    }
}
