package com.sellanor.android

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Launcher: opens the main screen and leaves the back stack.
 */
class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(MainActivity.getStartIntent(this))
        finish()
    }
}
