/*
 * Shows either one legal document fetched from the cabinet API or an about screen with the app
 * version and links to the three documents, depending on the doc extra in the launching intent.
 * onCreate decides the mode; renderAbout builds its views at once, while renderDoc shows a
 * progress indicator, loads the text on a background thread and then swaps in the rendered HTML.
 * Each link on the about screen opens a new instance of this activity with the document slug, so
 * that instance takes the renderDoc path.
 */
package com.belvetec.ang.cabinet

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.belvetec.ang.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.FontLoader
import unnamed.UiComponents
import unnamed.ViewFactory

/**
 * Встроенный просмотр правовых документов (оферта, политика, правила)
 * плюс экран "О приложении". Контент документа загружается в фоне через
 * [CabinetApi.getLegalDoc] и рисуется нативным TextView через Html.fromHtml.
 *
 * Когда [EXTRA_DOC] задан — показываем один документ. Когда пусто — режим
 * "О приложении": версия приложения + ссылки на те же три документа.
 */
class FastConnectLegalActivity : FontScaleBaseActivity() {

    private fun mono(): Typeface = FontLoader.load(R.font.montserrat_medium, this)
    fun body(): Typeface = FontLoader.load(R.font.manrope_medium, this)

    fun col(id: Int) = getColor(id)
    /**
     * Converts dp to pixels and truncates toward zero, e.g. at density 2.75, d(3) gives 8.25,
     * which becomes 8.
     */
    fun d(i: Int): Int = (i * resources.displayMetrics.density).toInt()

    private fun docRow(root: LinearLayout, title: String, slug: String) {
        UiComponents.addClickableRow(this, root, null, title, "") {
            startActivity(Intent(this, FastConnectLegalActivity::class.java).putExtra(EXTRA_DOC, slug))
        }
    }

    /** Экран "О приложении": версия + ссылки на документы. */
    private fun renderAbout() {
        findViewById<TextView>(R.id.tv_title).text = "О приложении"
        val root = findViewById<LinearLayout>(R.id.doc_root)
        root.removeAllViews()
        // Falls back to "?" when the package lookup throws or versionName is null.
        val ver = runCatching { packageManager.getPackageInfo(packageName, 0).versionName }.getOrNull() ?: "?"
        val name = TextView(this).apply {
            text = "Swiftlane $ver"; textSize = 18f; setTextColor(col(R.color.xray_text)); typeface = body()
            // Runs after the body font is assigned so the bold style is applied on top of that
            // font.
            setTypeface(typeface, Typeface.BOLD)
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = d(4); bottomMargin = d(4) }
        }
        root.addView(name)
        val desc = TextView(this).apply {
            text = "VPN-сервис Swiftlane. Быстрое и приватное подключение."
            textSize = 12.5f; setTextColor(col(R.color.xray_muted))
            layoutParams = ViewFactory.createParams(this, body(), -1, -2).apply { bottomMargin = d(6) }
        }
        root.addView(desc)
        UiComponents.addSectionHeader(this, root, "ПРАВОВАЯ ИНФОРМАЦИЯ")
        docRow(root, "Публичная оферта", "public-offer")
        docRow(root, "Политика конфиденциальности", "privacy-policy")
        docRow(root, "Правила сервиса", "rules")
    }

    val api: CabinetApi by lazy { CabinetApi(this) }

    private fun renderDoc(doc: String) {
        // An unknown slug is still sent to the API; only the title falls back to a generic label.
        val title = when (doc) {
            "public-offer" -> "Оферта"
            "privacy-policy" -> "Политика"
            "rules" -> "Правила"
            else -> "Документ"
        }
        findViewById<TextView>(R.id.tv_title).text = title

        val root = findViewById<LinearLayout>(R.id.doc_root)
        root.removeAllViews()
        UiComponents.addProgressIndicator(this, root)

        // The coroutine is tied to the activity lifecycle and resumes on the main thread after
        // withContext, so the view changes below run on the UI thread.
        lifecycleScope.launch {
            val content: String? = withContext(Dispatchers.IO) {
                // Any exception from the request, or a content value that is not a String, becomes
                // null and ends in the empty state.
                runCatching {
                    val data = api.getLegalDoc(doc)
                    data["content"] as? String
                }.getOrNull()
            }
            // Clears the progress indicator added before the launch.
            root.removeAllViews()
            if (content.isNullOrBlank()) {
                UiComponents.addEmptyState(this@FastConnectLegalActivity, root, "Документ пока не заполнен")
                return@launch
            }
            // Compact mode separates block elements with single line breaks instead of blank
            // lines.
            val spanned = Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT)
            root.addView(TextView(this@FastConnectLegalActivity).apply {
                text = spanned
                // Without a link movement method, anchors in the HTML would show as links but not
                // respond to taps.
                movementMethod = LinkMovementMethod.getInstance()
                textSize = 13.5f
                setTextColor(col(R.color.xray_text_muted))
                typeface = body()
                setLinkTextColor(col(R.color.xray_accent_blue))
                // Adds 3dp of extra spacing between lines, with the multiplier kept at 1.
                setLineSpacing(d(3).toFloat(), 1f)
                layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Wrapped so a failure to set the bar colors does not stop the screen from being created.
        runCatching { window.statusBarColor = col(R.color.xray_bg_app); window.navigationBarColor = col(R.color.xray_bg_app) }
        setContentView(R.layout.activity_fc_legal)
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }

        // A missing, empty or blank extra selects the about screen.
        val doc = intent?.getStringExtra(EXTRA_DOC)
        if (doc.isNullOrBlank()) renderAbout() else renderDoc(doc)
    }

    companion object {
        const val EXTRA_DOC = "doc"

        /** The body of [api]'s lazy value, which the app's provider (ProviderFactory kind 6) runs. */
        @JvmStatic
        fun createApi(activity: FastConnectLegalActivity): Any = CabinetApi(activity)
    }
}
