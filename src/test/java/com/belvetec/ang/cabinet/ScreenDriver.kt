package com.belvetec.ang.cabinet

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Drives the cabinet screens in tests: signs in to the stub server, waits for loads, reads and taps texts. */
object ScreenDriver {
    fun login(email: String = "user@example.com", password: String = "user-pass-1"): CabinetApi =
        CabinetApi(RuntimeEnvironment.getApplication()).apply { handleAuthResponse(emailLogin(email, password)) }

    /** Runs the main looper (moving its clock on) while IO calls finish, until [done]. */
    fun settle(done: () -> Boolean) {
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("screen did not settle")
    }

    fun texts(root: View): List<String> = when (root) {
        is TextView -> listOf(root.text.toString())
        is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    fun Activity.texts() = texts(window.decorView)

    fun Activity.shows(text: String) = texts().any { it.contains(text) }

    /** The view of exactly [text], else of the first text that contains it. */
    private fun find(root: View, text: String): View? = all(root).filterIsInstance<TextView>().let { views ->
        views.firstOrNull { it.text.toString() == text } ?: views.firstOrNull { it.text.contains(text) }
    }

    /** Taps the text's nearest clickable view. */
    fun tap(root: View, text: String) {
        settle { find(root, text) != null }
        var v: View? = find(root, text) ?: throw AssertionError("no \"$text\" in ${texts(root)}")
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
    }

    fun Activity.tap(text: String) = tap(window.decorView, text)

    /** Types into the latest dialog's field, if given, and taps [text] in it. */
    fun dialogTap(text: String, input: String? = null) {
        settle { ShadowDialog.getLatestDialog()?.let { it.isShowing && find(it.window!!.decorView, text) != null } == true }
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        input?.let { (all(root).first { it is EditText } as EditText).setText(it) }
        tap(root, text)
    }

    private fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
}
