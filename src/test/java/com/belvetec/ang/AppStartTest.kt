package com.belvetec.ang

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.belvetec.ang.cabinet.FastConnectOnboardingActivity
import com.belvetec.ang.cabinet.FastConnectSplashActivity
import com.belvetec.ang.tv.TvMainActivity
import com.tencent.mmkv.MMKV
import java.io.File
import java.io.FileOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import java.time.Duration

/**
 * The app's start as Android runs it: AngApplication, then the phone's launcher or the TV's. The
 * README's start commands run these with -Dstart.shot=<png> to print the screen's texts and save it.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test fun phone() {
        StubServer.start()
        assertTrue(RuntimeEnvironment.getApplication() is AngApplication)
        // A first start: onboarding not done yet (the stores outlive a test in this JVM).
        MMKV.mmkvWithID("fc_onboarding").encode("done", false)
        val splash = Robolectric.buildActivity(FastConnectSplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(FastConnectOnboardingActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)
        show(Robolectric.buildActivity(FastConnectOnboardingActivity::class.java, next).setup().get())
    }

    @Test fun tv() {
        StubServer.start()
        // The update check of the TV's main screen (UpdateCheckerTest's part) counts as just done.
        RuntimeEnvironment.getApplication().getSharedPreferences("fastconnect_updates", 0).edit()
            .putLong("last_check_ts", System.currentTimeMillis()).commit()
        val launcher = RuntimeEnvironment.getApplication().packageManager
            .queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER), 0)
        assertEquals(TvMainActivity::class.java.name, launcher.single().activityInfo.name)
        val main = Robolectric.buildActivity(TvMainActivity::class.java).create()
        // Without a session the TV's main screen hands over to its login screen (and finishes).
        val next = shadowOf(main.get()).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        show(next?.let { Robolectric.buildActivity(Class.forName(it.component!!.className) as Class<Activity>, it).setup().get() } ?: main.start().resume().visible().get())
    }

    private fun show(activity: Activity) {
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        texts(root).forEach { println(it) }
        val path = System.getProperty("start.shot") ?: return
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream(File(path)).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $path")
    }

    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOfNotNull(v.text?.toString()?.takeIf { it.isNotBlank() })
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
