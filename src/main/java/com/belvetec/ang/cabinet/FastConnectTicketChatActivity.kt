package com.belvetec.ang.cabinet

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.belvetec.ang.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ActivityActionClickListener
import unnamed.ActivitySupplier
import unnamed.TicketChatClickHandler
import unnamed.TicketChatClickListener
import unnamed.UiComponents

/**
 * Переписка в обращении (extra `ticket_id`). Пользователь пишет в поддержку; администратор
 * (extra `admin`, и только при role_level > 0 в токене) отвечает и закрывает тикет через
 * админские методы. Шапка показывает, на связи ли поддержка.
 */
class FastConnectTicketChatActivity : FontScaleBaseActivity() {

    val api: CabinetApi by lazy { ActivitySupplier(this, 0).invoke() as CabinetApi }
    val ticketId: String by lazy { ActivitySupplier(this, 1).invoke() as String }

    /** The messages shown now, in the order of the list. */
    private var messages: List<Map<String, Any?>> = emptyList()
    private lateinit var input: EditText
    private lateinit var statusLine: TextView

    fun isAdmin(): Boolean = intent.getBooleanExtra(EXTRA_ADMIN, false) && api.isAdmin()

    fun col(id: Int): Int = getColor(id)

    fun d(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    /** 7 → "7 мин", 60 → "1 ч", 95 → "1 ч 35 мин"; less than a minute counts as one. */
    fun humanMinutes(minutes: Int): String {
        val m = maxOf(minutes, 1)
        return when {
            m < 60 -> "$m мин"
            m % 60 == 0 -> "${m / 60} ч"
            else -> "${m / 60} ч ${m % 60} мин"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        runCatching { window.statusBarColor = col(R.color.fc_bg); window.navigationBarColor = col(R.color.fc_bg) }
        setContentView(R.layout.activity_fc_ticket_chat)
        if (ticketId.isBlank()) {
            Toast.makeText(this, "Обращение не найдено", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        findViewById<View>(R.id.btnChatBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvChatTitle).text = "Обращение #$ticketId"
        statusLine = findViewById(R.id.tvChatStatus)
        input = findViewById(R.id.etChatInput)
        findViewById<View>(R.id.btnChatSend).setOnClickListener { onSendClick(this, input, it) }
        findViewById<View>(R.id.btnChatMenu).setOnClickListener { showMenu() }

        val quick = findViewById<LinearLayout>(R.id.chatQuickReplies)
        for (text in if (isAdmin()) ADMIN_REPLIES else USER_REPLIES) {
            quick.addView(chip(this, text).apply { setOnClickListener { onQuickReplyClick(input, text, it) } })
        }
        if (!isAdmin()) lifecycleScope.launch { updateChatHeader(statusLine) }
        load()
    }

    /** (Re)loads the ticket into the message list and scrolls to the newest message. */
    fun load() {
        val list = findViewById<LinearLayout>(R.id.chatMessages)
        lifecycleScope.launch {
            loadInto(list)
            findViewById<ScrollView>(R.id.chatScroll).post { findViewById<ScrollView>(R.id.chatScroll).fullScroll(View.FOCUS_DOWN) }
        }
    }

    fun renderUser(container: LinearLayout, ticket: Map<String, Any?>) {
        showHeader(ticket)
        renderMessages(container, ticket, adminSide = false, otherName = "Поддержка")
    }

    fun renderAdmin(container: LinearLayout, ticket: Map<String, Any?>) {
        showHeader(ticket)
        statusLine.text = "тикет #$ticketId · ${STATUS[ticket["status"]] ?: ticket["status"] ?: ""}"
        statusLine.setTextColor(col(R.color.text_low))
        val user = ticket["user"] as? Map<*, *>
        val userId = (ticket["user_id"] as? Number)?.toInt() ?: (user?.get("id") as? Number)?.toInt()
        val name = (user?.get("first_name") as? String)?.takeIf { it.isNotBlank() }
            ?: (user?.get("username") as? String)?.let { "@$it" } ?: user?.get("email") as? String ?: "Пользователь"

        // The author: name, then a line that the user's tariff replaces once it is known.
        val card = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.drawable.bg_card)
            setPadding(d(14), d(12), d(14), d(12))
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply { bottomMargin = d(12) }
        }
        addLine(this, card, name, 15f, R.color.fc_text)
        val authorSub = addLine(this, card, listOfNotNull(userId?.let { "ID $it" }, user?.get("email") as? String).joinToString(" · "), 12f)
        container.addView(card)
        if (userId != null) {
            card.setOnClickListener {
                startActivity(Intent(this, AdminUserCardActivity::class.java).putExtra(AdminUserCardActivity.EXTRA_USER_ID, userId.toString()))
            }
            lifecycleScope.launch { TicketAuthorTariffJob(authorSub, this@FastConnectTicketChatActivity, userId)() }
        }
        renderMessages(container, ticket, adminSide = true, otherName = name)
    }

    private fun showHeader(ticket: Map<String, Any?>) {
        (ticket["subject"] as? String)?.takeIf { it.isNotBlank() }?.let { findViewById<TextView>(R.id.tvChatTitle).text = it }
        val closed = ticket["status"] == "closed"
        findViewById<View>(R.id.chatInputBar).visibility = if (closed) View.GONE else View.VISIBLE
        findViewById<View>(R.id.chatQuickReplies).visibility = if (closed) View.GONE else View.VISIBLE
    }

    /** The messages as bubbles: the viewer's own side on the right. */
    private fun renderMessages(container: LinearLayout, ticket: Map<String, Any?>, adminSide: Boolean, otherName: String) {
        @Suppress("UNCHECKED_CAST")
        messages = (ticket["messages"] as? List<Map<String, Any?>>).orEmpty()
        if (messages.isEmpty()) UiComponents.addEmptyState(this, container, "Сообщений пока нет")
        messages.forEachIndexed { pos, m ->
            val fromAdmin = m["is_from_admin"] == true
            val mine = fromAdmin == adminSide
            val bubble = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                background = GradientDrawable().apply {
                    cornerRadius = d(14).toFloat()
                    setColor(col(if (mine) R.color.fc_surface_hi else R.color.fc_card))
                    setStroke(d(1), col(if (mine) R.color.fc_accent else R.color.fc_line))
                }
                setPadding(d(12), d(8), d(12), d(10))
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    gravity = if (mine) Gravity.END else Gravity.START
                    bottomMargin = d(8)
                    if (mine) marginStart = d(48) else marginEnd = d(48)
                }
            }
            val author = if (mine) "Вы" else if (fromAdmin) "Поддержка" else otherName
            addLine(this, bubble, "$author · ${localTime(m["created_at"], "dd.MM HH:mm")}", 11f, R.color.fc_text_mute)
            val text = m["message_text"] as? String ?: m["message"] as? String ?: ""
            if (text.isNotEmpty()) {
                val body = addLine(this, bubble, preview(text), 14.5f, R.color.fc_text)
                if (preview(text) != text) body.setOnClickListener { toggleFullText(body, this, text, it) }
                // Beside a photo the bubble is the photo's width: the text wraps to it.
                if (m["media_url"] is String) body.maxWidth = d(200)
            }
            (m["media_url"] as? String)?.let { url ->
                val photo = ImageView(this).apply {
                    adjustViewBounds = true
                    scaleType = ImageView.ScaleType.FIT_START
                    layoutParams = LinearLayout.LayoutParams(d(200), ViewGroup.LayoutParams.WRAP_CONTENT).apply { topMargin = d(6) }
                    setOnClickListener { showPhotoFullScreen(this, this@FastConnectTicketChatActivity, url, it) }
                }
                bubble.addView(photo)
                lifecycleScope.launch { TicketPhotoLoadJob(photo, url)() }
            }
            val menu = TicketChatClickHandler(this, pos, 2)
            bubble.setOnLongClickListener { menu.invoke(it); true }
            container.addView(bubble)
        }
        if (ticket["status"] == "closed") UiComponents.addEmptyState(this, container, "Обращение закрыто")
    }

    /** The actions of the header's ⋯ button. */
    private fun showMenu() {
        val labels = ArrayList<String>()
        val actions = ArrayList<(View) -> Any?>()
        if (isAdmin()) {
            labels += "Закрыть тикет"; actions += { _ -> confirmClose() }
        } else {
            labels += "Приложить диагностику"; actions += { _ -> showDiagnostics() }
        }
        labels += "Обновить"; actions += { _ -> load() }
        showSheet("Обращение", labels, actions)
    }

    /** A bottom sheet with one row per label; a tap closes it and runs the row's action. */
    private fun showSheet(title: String, labels: List<String>, actions: ArrayList<(View) -> Any?>) {
        val sheet = BottomSheetDialog(this)
        val column = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(col(R.color.fc_surface))
            setPadding(d(20), d(18), d(20), d(24))
        }
        addLine(this, column, title, 16f, R.color.fc_text)
        labels.forEachIndexed { index, label ->
            addLine(this, column, label, 15f).apply {
                setBackgroundResource(R.drawable.bg_fc_tx)
                setPadding(d(14), d(13), d(14), d(13))
                setOnClickListener(ActivityActionClickListener(sheet, index, actions, this@FastConnectTicketChatActivity, 1))
            }
        }
        sheet.setContentView(column)
        sheet.show()
    }

    private fun confirmClose() {
        AlertDialog.Builder(this)
            .setTitle("Закрыть тикет?")
            .setMessage("Пользователь больше не сможет писать в это обращение.")
            .setPositiveButton("Закрыть") { _, _ -> lifecycleScope.launch { closeTicket() } }
            .setNegativeButton("Отмена", null)
            .show()
    }

    /** Shows the report that would be sent; "Отправить" adds it to the ticket as a reply. */
    private fun showDiagnostics() {
        lifecycleScope.launch {
            val report = buildDiagnosticsReport()
            val dialog = Dialog(this@FastConnectTicketChatActivity)
            val column = LinearLayout(this@FastConnectTicketChatActivity).apply {
                orientation = LinearLayout.VERTICAL
                setBackgroundColor(col(R.color.fc_surface))
                setPadding(d(20), d(18), d(20), d(18))
            }
            addLine(this@FastConnectTicketChatActivity, column, "Будет отправлено в поддержку:", 15f, R.color.fc_text)
            val text = addLine(this@FastConnectTicketChatActivity, column, report, 12f)
            val callback: (Any?) -> Unit = { picked ->
                dialog.dismiss()
                if (picked is String) sendDiagnostics(picked)
            }
            val buttons = chipRow(this@FastConnectTicketChatActivity, column)
            buttons.addView(chip(this@FastConnectTicketChatActivity, "Отправить", active = true).apply {
                setOnClickListener(TicketChatClickListener(callback, text, 0))
            })
            buttons.addView(chip(this@FastConnectTicketChatActivity, "Отмена").apply {
                setOnClickListener(TicketChatClickListener(callback, text, 1))
            })
            dialog.setContentView(column)
            dialog.show()
        }
    }

    private fun sendDiagnostics(report: String) {
        lifecycleScope.launch {
            val ok = runCatching { withContext(Dispatchers.IO) { sendDiagnosticsReply(report) } }.isSuccess
            Toast.makeText(this@FastConnectTicketChatActivity, if (ok) "Диагностика отправлена" else "Не удалось", Toast.LENGTH_SHORT).show()
            load()
        }
    }

    companion object {
        const val EXTRA_TICKET_ID = "ticket_id"
        /** true: open the ticket through the admin endpoints. */
        const val EXTRA_ADMIN = "admin"
        /** Longer messages (a diagnostics report) show this many characters until tapped. */
        private const val PREVIEW_CHARS = 400

        private val USER_REPLIES = listOf("Спасибо, помогло!", "Проблема осталась", "Пришлю подробности позже")
        private val ADMIN_REPLIES = listOf("Здравствуйте! Уже проверяем.", "Попробуйте, пожалуйста, другой сервер.",
            "Проблема решена, закрываю обращение.")
        private val STATUS = mapOf("open" to "ждёт ответа", "answered" to "есть ответ", "pending" to "в работе", "closed" to "закрыт")

        private fun preview(text: String) = if (text.length > PREVIEW_CHARS) text.take(PREVIEW_CHARS) + "…" else text

        @JvmStatic
        fun createApi(activity: FastConnectTicketChatActivity): Any = CabinetApi(activity)

        @JvmStatic
        fun readTicketId(activity: FastConnectTicketChatActivity): Any =
            activity.intent.getStringExtra(EXTRA_TICKET_ID).orEmpty()

        /** Sends the input as a reply; the input is cleared and the chat reloaded once the server has it. */
        @JvmStatic
        fun onSendClick(activity: FastConnectTicketChatActivity, input: EditText, view: View) {
            val text = input.text.toString().trim()
            if (text.isEmpty()) return
            view.isEnabled = false
            activity.lifecycleScope.launch {
                try {
                    withContext(Dispatchers.IO) { TicketReplyJob(activity, text)() }
                    input.setText("")
                    activity.load()
                } catch (e: Exception) {
                    Toast.makeText(activity, "Не отправлено: ${e.message}", Toast.LENGTH_LONG).show()
                } finally {
                    view.isEnabled = true
                }
            }
        }

        @JvmStatic
        fun onQuickReplyClick(input: EditText, text: String, view: View) {
            input.setText(text)
            input.setSelection(input.text.length)
        }

        /** Quotes message [position] into the input. */
        @JvmStatic
        fun quoteMessage(activity: FastConnectTicketChatActivity, position: Int, view: View): Any {
            val text = activity.messages.getOrNull(position)?.get("message_text") as? String ?: return Unit
            val quote = "» " + text.lineSequence().first().take(80) + "\n"
            activity.input.setText(quote + activity.input.text)
            activity.input.setSelection(activity.input.text.length)
            return Unit
        }

        /** Copies message [position]. */
        @JvmStatic
        fun copyMessage(activity: FastConnectTicketChatActivity, position: Int, view: View): Any {
            val text = activity.messages.getOrNull(position)?.get("message_text") as? String ?: return Unit
            activity.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("message", text))
            Toast.makeText(activity, "Скопировано", Toast.LENGTH_SHORT).show()
            return Unit
        }

        /** The actions of message [position] (a long press). */
        @JvmStatic
        fun showMessageMenu(activity: FastConnectTicketChatActivity, position: Int, view: View): Any {
            activity.showSheet("Сообщение", listOf("Цитировать", "Копировать"),
                arrayListOf<(View) -> Any?>(TicketChatClickHandler(activity, position, 0), TicketChatClickHandler(activity, position, 1)))
            return Unit
        }

        /** A sheet's row: closes the sheet and runs the row's action. */
        @JvmStatic
        fun onListItemClicked(sheet: BottomSheetDialog, index: Int, actions: ArrayList<*>, activity: FastConnectTicketChatActivity, view: View) {
            sheet.dismiss()
            @Suppress("UNCHECKED_CAST")
            (actions[index] as (View) -> Any?).invoke(view)
        }

        /** The main button of a preview: passes the shown text on. */
        @JvmStatic
        fun onActionClick(callback: Function1<Any?, Any?>, text: TextView, view: View) {
            callback.invoke(text.text.toString())
        }

        /** The other button of a preview: passes nothing on. */
        @JvmStatic
        fun onSecondaryActionClick(callback: Function1<Any?, Any?>, text: TextView, view: View) {
            callback.invoke(null)
        }

        /** A long message: shows it whole, or shortened again. */
        @JvmStatic
        fun toggleFullText(body: TextView, activity: FastConnectTicketChatActivity, text: String, view: View) {
            body.text = if (body.text.toString() == text) preview(text) else text
        }

        /** A photo of a message, full screen; a tap closes it. */
        @JvmStatic
        fun showPhotoFullScreen(photo: ImageView, activity: FastConnectTicketChatActivity, url: String, view: View) {
            val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
            val big = ImageView(activity).apply {
                setImageDrawable(photo.drawable)
                scaleType = ImageView.ScaleType.FIT_CENTER
                setOnClickListener { dialog.dismiss() }
            }
            dialog.setContentView(big)
            dialog.show()
            activity.lifecycleScope.launch { TicketPhotoLoadJob(big, url)() }
        }
    }
}
