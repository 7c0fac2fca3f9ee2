package com.belvetec.ang.cabinet

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.belvetec.ang.R
import unnamed.UiUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

// Shared by the support and admin screens: money, server times, chips and small rows.

/** Kopeks as roubles: 25000 → "250 ₽", 1050 → "10,50 ₽". */
internal fun rub(kopeks: Long): String {
    val whole = String.format(Locale("ru"), "%,d", kopeks / 100).replace('\u00A0', ' ')
    val rest = Math.abs(kopeks % 100)
    return (if (kopeks < 0 && kopeks > -100) "-" else "") + whole + (if (rest != 0L) ",%02d".format(rest) else "") + " ₽"
}

internal fun rub(kopeks: Any?): String = rub((kopeks as? Number)?.toLong() ?: 0L)

/** A server time (ISO 8601, UTC when no zone is given) in the phone's zone; "" when it is not one. */
internal fun localTime(iso: Any?, pattern: String = "dd.MM.yyyy HH:mm"): String {
    val text = iso as? String ?: return ""
    return runCatching {
        val parser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        SimpleDateFormat(pattern, Locale("ru")).format(parser.parse(text.take(19)) as Date)
    }.getOrDefault("")
}

/** A rounded chip; [active] ones are filled with the accent colour. */
internal fun chip(context: Context, label: String, active: Boolean = false): TextView = TextView(context).apply {
    text = label
    textSize = 13f
    gravity = Gravity.CENTER
    setTextColor(context.getColor(if (active) R.color.fc_on_primary else R.color.fc_text_dim))
    background = GradientDrawable().apply {
        cornerRadius = UiUtils.dp(16, context).toFloat()
        setColor(context.getColor(if (active) R.color.fc_accent else R.color.fc_card))
        setStroke(UiUtils.dp(1, context), context.getColor(R.color.fc_line))
    }
    setPadding(UiUtils.dp(14, context), UiUtils.dp(8, context), UiUtils.dp(14, context), UiUtils.dp(8, context))
    isClickable = true
    isFocusable = true
    layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        .apply { marginEnd = UiUtils.dp(8, context); bottomMargin = UiUtils.dp(8, context) }
}

/** A horizontal row of chips added to [container]; returns the row. */
internal fun chipRow(context: Context, container: LinearLayout): LinearLayout =
    LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL; container.addView(this) }

/** A plain line of text added to [container]. */
internal fun addLine(context: Context, container: LinearLayout, text: String, sizeSp: Float = 13f, color: Int = R.color.fc_text_dim): TextView =
    TextView(context).apply {
        this.text = text
        textSize = sizeSp
        setTextColor(context.getColor(color))
        setPadding(0, UiUtils.dp(2, context), 0, UiUtils.dp(2, context))
        container.addView(this)
    }

/** A filled button added to [container]. */
internal fun addButton(context: Context, container: LinearLayout, label: String, onClick: () -> Unit): TextView =
    TextView(context).apply {
        text = label
        textSize = 15f
        gravity = Gravity.CENTER
        setTextColor(context.getColor(R.color.fc_on_primary))
        setBackgroundResource(R.drawable.fc_bg_button)
        setPadding(0, UiUtils.dp(14, context), 0, UiUtils.dp(14, context))
        isClickable = true
        isFocusable = true
        setOnClickListener { onClick() }
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            .apply { topMargin = UiUtils.dp(8, context); bottomMargin = UiUtils.dp(8, context) }
        container.addView(this)
    }

/** Opens a screen of layout activity_cab_simple titled [title]; returns its column. */
internal fun FontScaleBaseActivity.simpleScreen(title: String): LinearLayout {
    runCatching { window.statusBarColor = getColor(R.color.fc_bg); window.navigationBarColor = getColor(R.color.fc_bg) }
    setContentView(R.layout.activity_cab_simple)
    findViewById<TextView>(R.id.tvSimpleTitle).text = title
    findViewById<android.view.View>(R.id.btnSimpleBack).setOnClickListener { finish() }
    return findViewById(R.id.simpleRoot)
}

/** Admin screens open only for a token with role_level > 0; otherwise the screen closes. */
internal fun FontScaleBaseActivity.adminOnly(api: CabinetApi): Boolean {
    if (api.isAdmin()) return true
    android.widget.Toast.makeText(this, "Нет доступа", android.widget.Toast.LENGTH_SHORT).show()
    finish()
    return false
}
