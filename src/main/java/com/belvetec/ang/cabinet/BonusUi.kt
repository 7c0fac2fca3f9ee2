package com.belvetec.ang.cabinet

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.belvetec.ang.R
import unnamed.ApiException
import unnamed.TouchFeedbackListener
import unnamed.UiUtils
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

/** Views and texts shared by the bonus screens: promo codes, wheel, contests and gifts. */
internal object BonusUi {
    private val DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy")

    /** The server's reason for a failed call: the detail of a cabinet error, else the exception's message. */
    fun error(e: Throwable): String = (e as? ApiException)?.detail ?: e.message ?: "нет связи"

    /** Kopeks as roubles: 19900 is "199 ₽", 19950 is "199.5 ₽". */
    fun rubles(kopeks: Int): String = if (kopeks % 100 == 0) "${kopeks / 100} ₽" else "${kopeks / 100.0} ₽"

    /** An ISO date-time ("2030-01-31T10:00:00Z") as "31.01.2030"; null when it is not one. */
    fun date(iso: String?): String? = iso?.let { runCatching { OffsetDateTime.parse(it).format(DATE) }.getOrNull() }

    /** A full-width accent button. */
    fun button(ctx: Context, label: String): TextView = TextView(ctx).apply {
        text = label
        textSize = 14.5f
        gravity = Gravity.CENTER
        setTypeface(typeface, Typeface.BOLD)
        setTextColor(ctx.getColor(R.color.fc_on_accent))
        val pad = UiUtils.dp(14, ctx)
        setPadding(pad, pad, pad, pad)
        background = GradientDrawable().apply { cornerRadius = UiUtils.dp(14, ctx).toFloat(); setColor(ctx.getColor(R.color.fc_accent)) }
        isClickable = true; isFocusable = true
        setOnTouchListener(TouchFeedbackListener())
        layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = UiUtils.dp(10, ctx) }
    }

    /** A one-line input on a card. */
    fun input(ctx: Context, hint: String): EditText = EditText(ctx).apply {
        this.hint = hint
        setSingleLine()
        textSize = 15f
        setTextColor(ctx.getColor(R.color.fc_t1))
        setHintTextColor(ctx.getColor(R.color.fc_t3))
        val pad = UiUtils.dp(14, ctx)
        setPadding(pad, UiUtils.dp(12, ctx), pad, UiUtils.dp(12, ctx))
        background = GradientDrawable().apply {
            cornerRadius = UiUtils.dp(14, ctx).toFloat(); setColor(ctx.getColor(R.color.fc_card)); setStroke(UiUtils.dp(1, ctx), ctx.getColor(R.color.fc_line))
        }
        layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { bottomMargin = UiUtils.dp(8, ctx) }
    }

    /** A line of text in the screen's column. */
    fun note(ctx: Context, value: String, color: Int = R.color.fc_text_mute, size: Float = 12.5f): TextView = TextView(ctx).apply {
        text = value
        textSize = size
        setTextColor(ctx.getColor(color))
        layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = UiUtils.dp(6, ctx); bottomMargin = UiUtils.dp(6, ctx) }
    }

    /** Puts [text] on the clipboard and says so. */
    fun copy(ctx: Context, text: String, done: String) {
        ctx.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText(done, text))
        Toast.makeText(ctx, done, Toast.LENGTH_SHORT).show()
    }
}
