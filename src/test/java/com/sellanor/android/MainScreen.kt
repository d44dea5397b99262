package com.sellanor.android

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.navigation.findNavController
import org.robolectric.Shadows.shadowOf

/** Steps on the main screen shared by the screen tests. */
fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** Idles the main looper until [condition] holds, giving background work up to about 5 s. */
fun waitUntil(condition: () -> Boolean) {
    repeat(500) {
        idleMain()
        if (condition()) return
        Thread.sleep(10)
    }
    throw AssertionError("condition not met")
}

fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

fun MainActivity.destination() = findNavController(R.id.nav_host_fragment).currentDestination!!.id

fun MainActivity.click(id: Int) {
    findViewById<View>(id).performClick()
    idleMain()
}
