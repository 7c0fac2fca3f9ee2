package com.belvetec.ang.cabinet

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Steps shared by the support and admin screen tests. */
object SupportKit {
    fun login(email: String, password: String): CabinetApi = CabinetApi(RuntimeEnvironment.getApplication()).apply {
        handleAuthResponse(emailLogin(email, password))
    }

    fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent(RuntimeEnvironment.getApplication(), cls)).setup().get()

    /** Runs the main looper until [done] holds (screens load on IO). */
    fun until(done: () -> Boolean) = until({ "" }, done)

    fun until(what: () -> String, done: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out: " + what())
    }

    fun texts(v: View): List<TextView> = when (v) {
        is TextView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    fun shown(a: Activity): String = texts(a.window.decorView).filter { it.isShown }.joinToString("\n") { it.text }

    /** Clicks the first shown view (not a field) whose text starts with [text]: the row it is in, if the text is not clickable itself. */
    fun click(root: View, text: String) {
        var v: View = texts(root).firstOrNull { it.isShown && it !is EditText && it.text.startsWith(text) } ?: return fail("no '$text'")
        while (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
        v.performClick()
    }
}
