/*
 * Acts as a Timber debug tree that passes each message to the normal debug output and also keeps
 * an in-memory history, newest first. Each saved line carries a time and a shortened tag, and an
 * optional listener receives every raw message. The history is emptied once it grows past its
 * limit.
 */
package com.fenlavik.android

import java.text.SimpleDateFormat
import java.util.Locale

import timber.log.Timber

object LogTree : Timber.DebugTree() {
    private const val TAG = "AA-"

    /**
     * The history is cleared, not trimmed, past this size: when it holds 201 lines, the next
     * message clears it and stores only the marker line, so that message is lost from the history.
     */
    private const val MAX_LOG_SIZE = 200

    private val mLogItems = mutableListOf<String>()

    /**
     * SimpleDateFormat is used only inside the synchronized save, so calls to it never overlap.
     */
    private val mTimeFormatter = SimpleDateFormat("HH:mm:ss", Locale.US)
    private var mLogListener: LogListener? = null

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        super.log(priority, tag, message, t)

        save(tag, message)
    }

    override fun createStackElementTag(element: StackTraceElement): String {
        return TAG + " " + super.createStackElementTag(element) + " " + element.methodName + ":" + element.lineNumber
    }

    @Synchronized
    private fun save(tag: String?, msg: String) {
        when {
            mLogItems.size > MAX_LOG_SIZE -> { //cut log
                val log = "----------- Log is cleared -----------"
                mLogItems.clear()
                mLogItems.add(0, log)
            }
            else -> {
                // A null tag is printed as the text "null".
                val log = "${mTimeFormatter.format(System.currentTimeMillis())} ${tag?.replace("$TAG ", "")}: $msg"
                mLogItems.add(0, log)
            }
        }
        // The listener receives the raw message, even when the cut branch dropped it from the
        // history.
        mLogListener?.onLog(msg)
    }

    fun getLogItems(): List<String> {
        return mLogItems
    }

    @Synchronized
    fun getAllAsText(newAtStart: Boolean = true): StringBuilder { // first as top
        val sb = StringBuilder()

        if (newAtStart) {
            for (log in mLogItems) {
                sb.append(log).append("\n")
            }
        } else {
            val it = mLogItems.listIterator(mLogItems.size)
            while (it.hasPrevious()) {
                sb.append(it.previous()).append("\n")
            }
        }
        return sb
    }

    fun setLogListener(logListener: LogListener?) {
        mLogListener = logListener
    }

    interface LogListener {
        fun onLog(text: String)
    }
}
