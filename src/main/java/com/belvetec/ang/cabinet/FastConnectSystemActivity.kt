package com.belvetec.ang.cabinet

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import com.belvetec.ang.R
import com.tencent.mmkv.MMKV
import unnamed.UiComponents

/** Appearance: follow the system's dark mode, or always light, or always dark. */
class FastConnectSystemActivity : FontScaleBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cab_simple)
        findViewById<TextView>(R.id.tvSimpleTitle).text = "Оформление"
        findViewById<View>(R.id.btnSimpleBack).setOnClickListener { finish() }
        render()
    }

    private fun render() {
        val root = findViewById<LinearLayout>(R.id.simpleRoot)
        root.removeAllViews()
        val current = savedMode()
        for ((mode, label) in MODES) {
            UiComponents.addClickableRow(this, root, if (mode == current) "✅" else null, label,
                if (mode == current) "выбрано" else "") { selectMode(this, mode, root) }
        }
    }

    companion object {
        private const val KEY_MODE = "theme_mode"
        private val MODES = listOf("system" to "Как в системе", "light" to "Светлая", "dark" to "Тёмная")

        /** Saves and applies [mode] ("system", "light" or "dark"). */
        @JvmStatic
        fun selectMode(activity: FastConnectSystemActivity, mode: String, view: View) {
            MMKV.mmkvWithID("fc_ui").encode(KEY_MODE, mode)
            applySavedMode()
            activity.render()
        }

        @JvmStatic
        fun savedMode(): String = MMKV.mmkvWithID("fc_ui").decodeString(KEY_MODE, "dark") ?: "dark"

        @JvmStatic
        fun modeLabel(mode: String): String = MODES.firstOrNull { it.first == mode }?.second ?: MODES[0].second

        /** Android keeps no night mode across starts: the app applies the saved one when it starts. */
        @JvmStatic
        fun applySavedMode() {
            AppCompatDelegate.setDefaultNightMode(when (savedMode()) {
                "light" -> AppCompatDelegate.MODE_NIGHT_NO
                "dark" -> AppCompatDelegate.MODE_NIGHT_YES
                else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            })
        }
    }
}
