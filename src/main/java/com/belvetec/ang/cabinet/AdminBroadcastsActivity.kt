/*
 * Builds the admin screen for sending broadcasts. A multi-line HTML text field, an audience chip
 * list, an optional picture and a send button sit above a history list. On start it fetches the
 * per-audience counts and the past broadcasts. A picked image is uploaded at once, and its
 * returned address is kept in mediaUrl. send() appends that address to the text as a link and
 * posts the result with the selected filter. After a successful send it clears the form and
 * reloads the history.
 */
package com.belvetec.ang.cabinet

import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.belvetec.ang.R
import com.belvetec.ang.helper.FileChooserHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.FileChooserCallback
import unnamed.UiComponents
import unnamed.UiUtils

/** Админка → рассылки: текст, кому (фильтр), картинка по желанию; ниже — история. */
class AdminBroadcastsActivity : FontScaleBaseActivity() {

    private val api by lazy { CabinetApi(this) }
    private lateinit var text: EditText
    private lateinit var filters: LinearLayout
    private lateinit var attached: TextView
    private lateinit var history: LinearLayout
    /**
     * Key of the selected audience chip. It is sent as the broadcast filter and starts as "all".
     */
    private var filter = "all"
    /**
     * Source of the audience chips. Until load() replaces it, only "all" shows, with no count,
     * because its count is null.
     */
    private var counts: List<Pair<String, Int?>> = listOf("all" to null)
    /** The uploaded picture's address, added to the text as a link. */
    private var mediaUrl: String? = null

    /**
     * Registered as a field initializer so it exists before the activity is started, as AndroidX
     * requires. A null uri (picker closed without a choice) uploads nothing.
     */
    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent(),
        FileChooserCallback(FileChooserHelper { uri -> uri?.let { upload(it) } }, 1)::onActivityResult)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = simpleScreen("Рассылки")
        // When adminOnly fails, the method returns here, so the lateinit views below are never
        // set. Every other method touches them, so they must only run after this check.
        if (!adminOnly(api)) return
        text = EditText(this).apply {
            hint = "Текст рассылки (HTML)"
            minLines = 4
            gravity = Gravity.TOP or Gravity.START
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            background = getDrawable(R.drawable.fc_bg_slot)
            setTextColor(getColor(R.color.fc_input_text))
            setHintTextColor(getColor(R.color.fc_text_faint))
            setPadding(UiUtils.dp(14, context), UiUtils.dp(12, context), UiUtils.dp(14, context), UiUtils.dp(12, context))
        }
        root.addView(text)
        UiComponents.addSectionHeader(this, root, "КОМУ")
        filters = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        root.addView(filters)
        attached = addLine(this, root, "", 12f, R.color.fc_text_mute)
        chipRow(this, root).addView(chip(this, "📎 Картинка").apply { setOnClickListener { pickImage.launch("image/*") } })
        addButton(this, root, "Отправить") { send() }
        UiComponents.addSectionHeader(this, root, "ИСТОРИЯ")
        history = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        root.addView(history)
        // Draws the default "all" chip first, so the list is not blank while load() waits for the
        // server.
        showFilters()
        load()
    }

    private fun showFilters() {
        filters.removeAllViews()
        // One chip per entry, with the selected key highlighted. For example, ("active", 12) shows
        // as "С активной подпиской · 12", and ("all", null) as "Все пользователи". A click only
        // changes the local filter and redraws the chips.
        for ((key, count) in counts) filters.addView(chip(this, "${channelLabel(key)}${count?.let { " · $it" } ?: ""}", key == filter).apply {
            setOnClickListener { filter = key; showFilters() }
        })
    }

    private fun load() {
        lifecycleScope.launch {
            // The counts are optional. A failed request, a missing "filters" list or one with no
            // usable entries keeps the current chips. Entries without "key" are dropped, and a
            // non-numeric count becomes null, which shows the label alone.
            val data = withContext(Dispatchers.IO) { runCatching { api.getBroadcastFilters() }.getOrNull() }
            (data?.get("filters") as? List<*>)?.mapNotNull { f ->
                (f as? Map<*, *>)?.get("key")?.let { it.toString() to (f["count"] as? Number)?.toInt() }
            }?.takeIf { it.isNotEmpty() }?.let { counts = it; showFilters() }
            // Unlike the filters, this call is not wrapped in runCatching.
            val items = withContext(Dispatchers.IO) { api.getBroadcastsHistory() }
            history.removeAllViews()
            if (items.isEmpty()) UiComponents.addEmptyState(this@AdminBroadcastsActivity, history, "Рассылок ещё не было")
            for (b in items) {
                // The audience comes from "filter", then "target", then "all". channelLabel
                // returns Any, hence the toString().
                val who = channelLabel(b["filter"] as? String ?: b["target"] as? String ?: "all").toString()
                // Empty parts are dropped before joining. For example, filter "trial" with
                // recipients_count 40.0 gives "На пробном периоде · получателей: 40 ·
                // <localTime>".
                val value = listOf(who, (b["recipients_count"] as? Number)?.let { "получателей: ${it.toInt()}" } ?: "",
                    localTime(b["created_at"])).filter { it.isNotEmpty() }.joinToString(" · ")
                // Only the first 60 characters of the text are shown, and the row does nothing
                // when tapped.
                UiComponents.addClickableRow(this@AdminBroadcastsActivity, history, "📣", (b["text"] as? String ?: "").take(60), value) {}
            }
        }
    }

    private fun upload(uri: Uri) {
        attached.text = "Загружаю картинку…"
        lifecycleScope.launch {
            val result = runCatching {
                withContext(Dispatchers.IO) {
                    // Reads the whole image into memory off the main thread. A null stream throws
                    // on !!, and runCatching turns that into the failure message below.
                    val bytes = contentResolver.openInputStream(uri)!!.use { it.readBytes() }
                    // The file name is always "broadcast.png". The MIME type is taken from the
                    // resolver, with "image/png" as the fallback.
                    api.uploadMedia(bytes, "broadcast.png", contentResolver.getType(uri) ?: "image/png")
                }
            }
            // The address is read from "media_url", else "url". A failed or link-less upload sets
            // mediaUrl to null, which drops any picture attached earlier.
            mediaUrl = result.getOrNull()?.let { it["media_url"] as? String ?: it["url"] as? String }
            // On success without an address, the exception message is null, so the text falls back
            // to "нет ссылки".
            attached.text = if (mediaUrl != null) "📎 Картинка прикреплена" else "Не удалось загрузить: ${result.exceptionOrNull()?.message ?: "нет ссылки"}"
        }
    }

    private fun send() {
        val body = text.text.toString().trim()
        if (body.isEmpty()) {
            Toast.makeText(this, "Введите текст", Toast.LENGTH_SHORT).show()
            return
        }
        // With body "Привет" and mediaUrl "u", the message becomes "Привет\n\n<a
        // href=\"u\">Картинка</a>". Without a picture, the trimmed body is sent as is.
        val message = mediaUrl?.let { "$body\n\n<a href=\"$it\">Картинка</a>" } ?: body
        lifecycleScope.launch {
            // Sent with parse mode "HTML", which is why the field hint asks for HTML.
            val result = runCatching { withContext(Dispatchers.IO) { api.createBroadcast(message, filter, "HTML") } }
            if (result.isSuccess) {
                text.setText("")
                mediaUrl = null
                attached.text = ""
                Toast.makeText(this@AdminBroadcastsActivity, "Рассылка создана", Toast.LENGTH_SHORT).show()
                load()
            } else {
                Toast.makeText(this@AdminBroadcastsActivity, "Не удалось: ${result.exceptionOrNull()?.message}", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * channelLabel maps known audience keys to Russian labels and returns any other key unchanged.
     */
    companion object {
        /** The audience of a broadcast by its key. */
        @JvmStatic
        fun channelLabel(key: String): Any = when (key) {
            "all" -> "Все пользователи"
            "active" -> "С активной подпиской"
            "expired" -> "Подписка закончилась"
            "no_subscription" -> "Без подписки"
            "trial" -> "На пробном периоде"
            else -> key
        }
    }
}
