/*
 * Static event sink: logEvent forwards to logEventSegment with a null segment, which writes the
 * event to the tracker log and then passes it to the listener that setActionListener stored last.
 * Until a listener is set, events are only logged.
 */
package com.fenlavik.tracker;

import com.fenlavik.tracker.lib.MyLog;

/**
 * Tracker events: logged, then handed to the app's action listener (segment null for plain events).
 */
public class FbManager {

    private static final String TAG = "FenlavikTracker-" + FbManager.class.getSimpleName();

    private static FenlavikTracker.ActionListener sActionListener;

    public static void setActionListener(FenlavikTracker.ActionListener actionListener) {
        sActionListener = actionListener;
    }

    public static void logEvent(String event) {
        logEventSegment(event, null);
    }

    public static void logEventSegment(String event, String segment) {
        MyLog.i(TAG, "event " + event + (segment == null ? "" : " segment=" + segment));
        if (sActionListener != null) {
            sActionListener.onEvent(event, segment);
        }
    }
}
