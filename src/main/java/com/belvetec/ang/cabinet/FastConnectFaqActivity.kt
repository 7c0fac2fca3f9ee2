/*
 * Shows FAQ entries fetched from CabinetApi as tappable rows, each opening an AlertDialog with its
 * full text. onCreate colours the window bars, inflates the layout, creates api, wires the close
 * button and only then calls load, which needs api already assigned. load shows a progress
 * indicator in faq_body, then replaces it with rows, an empty state or an error message.
 */
package com.belvetec.ang.cabinet

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.belvetec.ang.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.UiComponents

/**
 * In-app FAQ. Tap a row → AlertDialog with the full content.
 */
class FastConnectFaqActivity : FontScaleBaseActivity() {
    private lateinit var api: CabinetApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any failure while colouring the bars is ignored, so the screen still opens.
        try {
            window.statusBarColor = col(R.color.fc_header)
            window.navigationBarColor = col(R.color.fc_header)
        } catch (_: Throwable) {}
        setContentView(R.layout.activity_fc_faq)
        api = CabinetApi(this)

        findViewById<TextView>(R.id.txt_page_title).text = "Частые вопросы"
        findViewById<View>(R.id.btn_close).setOnClickListener { finish() }
        load()
    }

    private fun col(id: Int) = getColor(id)

    private fun load() {
        val body = findViewById<LinearLayout>(R.id.faq_body)
        body.removeAllViews()

        UiComponents.addProgressIndicator(this, body)
        lifecycleScope.launch {
            try {
                // The fetch runs on the IO dispatcher, and the coroutine resumes on the main
                // thread so it can edit views.
                val rows = withContext(Dispatchers.IO) { api.getFaqPages() }
                // Clears the progress indicator before adding results.
                body.removeAllViews()
                if (rows.isEmpty()) {
                    UiComponents.addEmptyState(this@FastConnectFaqActivity, body, "FAQ пока пуст")
                    return@launch
                }
                for (row in rows) {
                    // Rows without a string title are skipped, and missing content becomes an
                    // empty message.
                    val title = row["title"] as? String ?: continue
                    val content = row["content"] as? String ?: ""
                    // Content of 60 characters gives its first 50 plus "…", while content of 50
                    // characters or fewer is shown whole.
                    val preview = content.take(50) + if (content.length > 50) "…" else ""
                    UiComponents.addClickableRow(this@FastConnectFaqActivity, body, "❓", title, preview) {
                        AlertDialog.Builder(this@FastConnectFaqActivity)
                            .setTitle(title)
                            .setMessage(content)
                            .setPositiveButton("Понятно", null)
                            .show()
                    }
                }
            } catch (e: Exception) {
                body.removeAllViews()
                UiComponents.addEmptyState(this@FastConnectFaqActivity, body, "Ошибка: ${e.message}")
            }
        }
    }
}
