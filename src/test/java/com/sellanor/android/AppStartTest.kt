/*
 * Opens the app from SplashActivity, follows the intent it starts into MainActivity, and checks
 * the bottom navigation and connect button of the Home screen. The visible texts are then gathered
 * by collectTexts and printed, and the decor view is drawn into a bitmap saved as PNG.
 */
package com.sellanor.android

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app from its launcher to the Home screen. Also the README's start command: it prints the
 * texts on screen and saves a PNG of it (path in the system property screenshot, if given).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp")
class AppStartTest {
    @Test
    fun launcherOpensHomeWithThreeTabs() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Robolectric records the intent instead of launching it; the test builds MainActivity
        // from it itself.
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        // visible() attaches the window so the decor view is laid out at the size set in @Config.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()

        val nav = main.findViewById<BottomNavigationView>(R.id.bnv_navigation)
        assertEquals(listOf(R.id.home_dest, R.id.apps_dest, R.id.settings_dest), (0 until nav.menu.size()).map { nav.menu.getItem(it).itemId })
        assertEquals(R.id.home_dest, nav.selectedItemId)
        assertNotNull(main.findViewById(R.id.bt_connect))

        val root = main.window.decorView
        val texts = mutableListOf<String>()
        collectTexts(root, texts)
        println("Screen texts: " + texts.joinToString(" | "))
        // createBitmap rejects a zero width or height, hence at least 1 pixel.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Defaults to target/home.png and creates missing parent directories.
        File(System.getProperty("screenshot") ?: "target/home.png").apply { parentFile?.mkdirs() }
            .outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun collectTexts(view: View, out: MutableList<String>) {
        // A view that isn't visible is skipped with all its children; the rest are visited
        // depth-first in child order.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), out)
    }
}
