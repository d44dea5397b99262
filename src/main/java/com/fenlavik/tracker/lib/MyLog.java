/*
 * Sends each tracker log line to Logcat, to an in-memory history and to the optional listener. i
 * and e differ only in Logcat level and an ERROR prefix on the kept copy and the listener's copy.
 */
package com.fenlavik.tracker.lib;

import android.util.Log;

import com.fenlavik.tracker.FenlavikTracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The tracker's log: Logcat, the kept items (newest first, at most 200) and the log listener.
 */
public class MyLog {

    private static final int MAX_LOG_SIZE = 200;

    /**
     * Newest item at index 0. Code iterating this list from another thread must synchronize on it,
     * as synchronizedList requires.
     */
    public static final List<String> sLogItems = Collections.synchronizedList(new ArrayList<>());

    private static final SimpleDateFormat sTimeFormatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
    private static FenlavikTracker.LogListener sLogListener;

    public static void setLogListener(FenlavikTracker.LogListener logListener) {
        sLogListener = logListener;
    }

    public static void i(String tag, String msg) {
        // A null message becomes the text "null", so null exception messages still log.
        msg = String.valueOf(msg);
        Log.i(tag, msg);
        save(tag, msg);
    }

    public static void e(String tag, String msg) {
        msg = String.valueOf(msg);
        Log.e(tag, msg);
        save(tag, "ERROR " + msg);
    }

    /**
     * synchronized also guards the shared SimpleDateFormat, which is not thread-safe. Example:
     * adding the 201st item removes index 200, the oldest.
     */
    private static synchronized void save(String tag, String msg) {
        sLogItems.add(0, sTimeFormatter.format(System.currentTimeMillis()) + " " + tag + ": " + msg);
        if (sLogItems.size() > MAX_LOG_SIZE) {
            sLogItems.remove(MAX_LOG_SIZE);
        }
        if (sLogListener != null) {
            // The listener gets the message without time or tag, on the thread that logged, while
            // the class lock is held.
            sLogListener.onLog(msg);
        }
    }
}
