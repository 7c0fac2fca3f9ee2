package com.belvetec.ang.cabinet

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.belvetec.ang.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.FontLoader
import unnamed.SupportDiagnostics
import unnamed.UiComponents
import unnamed.UiUtils

/** Создание обращения. */
class FastConnectNewTicketActivity : FontScaleBaseActivity() {

    private lateinit var api: CabinetApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Failures while colouring the bars are ignored, so the screen still opens.
        try {
            window.statusBarColor = col(R.color.fc_bg)
            window.navigationBarColor = col(R.color.fc_bg)
        } catch (e: Throwable) {}
        setContentView(R.layout.activity_cab_simple)
        api = CabinetApi(this)

        findViewById<TextView>(R.id.tvSimpleTitle).text = "Новое обращение"
        findViewById<android.view.View>(R.id.btnSimpleBack).setOnClickListener { finish() }

        val root = findViewById<LinearLayout>(R.id.simpleRoot)
        UiComponents.addSectionHeader(this, root, "ТЕМА")
        val subject = makeInput("Кратко о проблеме")
        root.addView(subject)
        UiComponents.addSectionHeader(this, root, "СООБЩЕНИЕ")
        val msg = makeInput("Опишите ситуацию подробно")
        msg.minLines = 6
        msg.maxLines = 12
        // Replaces the single-line type set in makeInput. Without the multi-line flag, the 6–12
        // line box would not accept line breaks.
        msg.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        msg.gravity = Gravity.TOP or Gravity.START
        root.addView(msg)

        // С attach_logs=true предзаполняем тему и сообщение и отмечаем чекбокс диагностики.
        val fromLogs = intent.getBooleanExtra("attach_logs", false)
        if (fromLogs) {
            subject.setText("Проблема с подключением")
            if (msg.text.isNullOrBlank()) msg.setText("Не удаётся подключиться. ")
        }
        val diagCheck = android.widget.CheckBox(this).apply {
            text = "Приложить диагностику (логи) — поможет решить быстрее"
            // Opening from logs always ticks the box. Otherwise the saved attach_diag preference
            // decides, and the box is checked when that preference was never stored.
            isChecked = fromLogs ||
                getSharedPreferences("fastconnect_support", MODE_PRIVATE).getBoolean("attach_diag", true)
            setOnCheckedChangeListener { _, on ->
                getSharedPreferences("fastconnect_support", MODE_PRIVATE).edit().putBoolean("attach_diag", on).apply()
            }
            setTextColor(col(R.color.fc_text_dim))
            textSize = 13f
            buttonTintList = android.content.res.ColorStateList.valueOf(col(R.color.fc_cyan))
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                // Dp are converted to pixels and truncated, so 4 dp at density 2.75 gives 11 px.
                topMargin = (4 * resources.displayMetrics.density).toInt()
            }
        }
        root.addView(diagCheck)

        val send = TextView(this).apply {
            text = "Отправить"
            gravity = Gravity.CENTER
            setPadding(0, (16 * resources.displayMetrics.density).toInt(), 0,
                (16 * resources.displayMetrics.density).toInt())
            background = getDrawable(R.drawable.fc_bg_button)
            setTextColor(getColor(R.color.fc_on_primary))
            textSize = 15f
            typeface = FontLoader.load(R.font.sf_regular, this@FastConnectNewTicketActivity)
            // Runs after the typeface assignment so the loaded regular font is drawn bold.
            // Swapping the two would drop the bold style.
            setTypeface(typeface, Typeface.BOLD)
            isClickable = true
            isFocusable = true
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                topMargin = (18 * resources.displayMetrics.density).toInt()
            }
        }
        send.setOnClickListener {
            val subj = subject.text.toString().trim()
            val mess = msg.text.toString().trim()
            // Both fields are checked after trimming, so whitespace-only input fails. A subject
            // needs at least 4 characters and a message at least 10.
            if (subj.length < 4) { Toast.makeText(this, "Слишком короткая тема", Toast.LENGTH_SHORT).show(); return@setOnClickListener }
            if (mess.length < 10) { Toast.makeText(this, "Опишите подробнее", Toast.LENGTH_SHORT).show(); return@setOnClickListener }
            // Прикладываем диагностику к сообщению.
            val message = if (diagCheck.isChecked)
                // Diagnostics are added only after the length checks, so the 10-character minimum
                // applies to the user's own text.
                mess + "\n\n[Диагностика]\n" + SupportDiagnostics.collectDiagnostics(this)
            else mess
            // Any Exception from the request or from reading its result shows a toast and keeps
            // the screen open with the input intact. finish() runs only on success. The button
            // stays off while the request runs, so a second tap sends nothing.
            send.isEnabled = false
            lifecycleScope.launch {
                try {
                    val r = withContext(Dispatchers.IO) { api.createTicket(subj, message) }
                    // Сразу открываем чат созданного обращения, если известен его id.
                    val ticketId = extractTicketId(r)
                    Toast.makeText(this@FastConnectNewTicketActivity,
                        "Отправлено! Открываю чат…", Toast.LENGTH_SHORT).show()
                    // If the response has no id, the screen simply closes after the toast.
                    if (ticketId != null) {
                        startActivity(Intent(this@FastConnectNewTicketActivity,
                            FastConnectTicketChatActivity::class.java).putExtra("ticket_id", ticketId))
                    }
                    finish()
                } catch (e: Exception) {
                    send.isEnabled = true
                    Toast.makeText(this@FastConnectNewTicketActivity,
                        "Ошибка: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
        root.addView(send)
    }

    /** Вытащить id созданного обращения из ответа API в любой из известных форм. */
    fun extractTicketId(r: Map<String, Any?>): String? {
        (r["id"] as? Number)?.let { return it.toInt().toString() }
        (r["ticket_id"] as? Number)?.let { return it.toInt().toString() }
        (r["id"] as? String)?.let { return it }
        (r["ticket_id"] as? String)?.let { return it }
        (r["ticket"] as? Map<*, *>)?.let { t ->
            (t["id"] as? Number)?.let { return it.toInt().toString() }
            (t["id"] as? String)?.let { return it }
        }
        // Reached when none of these hold an id: numeric id, numeric ticket_id, string id, string
        // ticket_id, or id inside a nested ticket map, checked in that order. Numeric ids pass
        // through toInt, so 42.0 yields "42".
        return null
    }

    private fun makeInput(hint: String): EditText = EditText(this).apply {
        this.hint = hint
        inputType = InputType.TYPE_CLASS_TEXT
        background = getDrawable(R.drawable.fc_bg_slot)
        setPadding(UiUtils.dp(16, context), UiUtils.dp(14, context), UiUtils.dp(16, context), UiUtils.dp(14, context))
        setTextColor(col(R.color.fc_input_text))
        setHintTextColor(col(R.color.fc_text_faint))
        textSize = 15f
        typeface = FontLoader.load(R.font.sf_regular, context)
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            bottomMargin = UiUtils.dp(12, context)
        }
    }

    private fun col(id: Int) = getColor(id)
}
