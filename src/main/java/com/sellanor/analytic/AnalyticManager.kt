package com.sellanor.analytic

import timber.log.Timber

/**
 * App analytics: events go to the app log (LogTree through Timber).
 */
object AnalyticManager {
    fun logEvent(event: String) {
        Timber.i("event: $event")
    }

    fun logEventSegment(event: String, segment: String) {
        Timber.i("event: $event segment=$segment")
    }
}
