package com.sellanor.android.repair
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Test
import org.junit.runner.RunWith
@RunWith(AndroidJUnit4::class)
class ScratchRepairTest {
    @Test fun parse() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val r = com.airbnb.lottie.LottieCompositionFactory.fromRawResSync(app, com.sellanor.android.R.raw.boost)
        r.exception?.printStackTrace(System.out)
        println("RESULT " + r.value)
    }
}
