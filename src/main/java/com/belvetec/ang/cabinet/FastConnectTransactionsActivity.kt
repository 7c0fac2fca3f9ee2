package com.belvetec.ang.cabinet

import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.belvetec.ang.R
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.core.graphics.ColorUtils as ColorAlpha
import unnamed.FontLoader
import unnamed.UiComponents

class FastConnectTransactionsActivity : FontScaleBaseActivity() {

    /**
     * One parsed transaction. amountK is in kopeks and its sign is the direction: zero or more
     * counts as a top-up, below zero as a charge. date is null when neither created_at nor
     * timestamp gives a value, and rawTs keeps the unparsed created_at text for the receipt.
     */
    data class Tx(
        val type: String,
        val amountK: Long,
        val date: java.util.Date?,
        val desc: String,
        val status: String,
        val id: String,
        val rawTs: String,
    )

    private val accent by lazy { col(R.color.fc_accent) }
    private val green by lazy { col(R.color.fc_green) }

    private lateinit var api: CabinetApi
    /**
     * The active chip key, one of "all", "in" or "out". It lives only in this field, and every
     * chip click rebuilds the whole list from it.
     */
    private var filter = "all"
    private var all: List<Tx> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Bar colouring is cosmetic, so any failure here is swallowed to keep the screen opening.
        try {
            window.statusBarColor = col(R.color.fc_s2)
            window.navigationBarColor = col(R.color.fc_s2)
        } catch (_: Throwable) { }

        setContentView(R.layout.activity_fc_transactions)
        api = CabinetApi(this)

        findViewById<TextView>(R.id.txt_header_title).text = "История платежей"

        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }

        load()
    }

    private fun col(id: Int): Int = getColor(id)

    /**
     * Truncates toward zero, e.g. 13 dp at density 2.75 gives 35.75, so 35 px.
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()

    private fun load() {
        val wrap = findViewById<LinearLayout>(R.id.tx_wrap)
        // Clears any previous content so a repeated load starts from just the progress indicator.
        wrap.removeAllViews()

        UiComponents.addProgressIndicator(this, wrap)

        lifecycleScope.launch {
            try {
                val res = withContext(Dispatchers.IO) { api.getTransactions(1, 100) }
                // Only the list itself is type-checked, not its elements. A non-map element throws
                // ClassCastException inside the mapping below, and the catch turns that into the
                // error state. A response with neither key is treated as an empty history.
                @Suppress("UNCHECKED_CAST")
                val items = (res["items"] as? List<Map<String, Any?>>)
                    ?: (res["transactions"] as? List<Map<String, Any?>>)
                    ?: emptyList()

                all = items.map { m ->
                    Tx(
                        type = m["type"] as? String ?: "—",
                        amountK = (m["amount_kopeks"] as? Number)?.toLong() ?: 0L,
                        date = parseDate(m["created_at"] as? String)
                            ?: run {
                                // Fallback for a numeric timestamp, taken as seconds: 60 becomes
                                // 60 000 ms.
                                val ts = (m["timestamp"] as? Number)?.toLong()
                                ts?.let { java.util.Date(it * 1000L) }
                            },
                        desc = m["description"] as? String ?: (m["type"] as? String) ?: "Операция",
                        status = m["status"] as? String ?: "",
                        // A JSON number arrives as 9001.0: a whole one shows as 9001.
                        id = ((m["id"] as? Number)?.takeIf { it.toDouble() % 1.0 == 0.0 }?.toLong()?.toString()
                            ?: m["id"]?.toString()) ?: (m["uuid"] as? String) ?: "",
                        rawTs = m["created_at"] as? String ?: "",
                    )
                }
                // Runs on the main thread because withContext returns to the launching dispatcher.
                render()
            } catch (e: Exception) {
                // Removes the progress indicator before showing the message. Any exception from
                // the request or the mapping lands here.
                wrap.removeAllViews()
                UiComponents.addEmptyState(this@FastConnectTransactionsActivity, wrap, "Ошибка: ${e.message}")
            }
        }
    }

    /**
     * Order matters. parse(String) succeeds on a leading match and ignores trailing text, so the
     * offset-less patterns must come last or they would accept an offset-bearing string and drop
     * its zone. The patterns without XXX read the time in the device's default zone.
     */
    private val isoParsers = listOf(
        java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US),
        java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US),
        java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS", Locale.US),
        java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US),
    )

    private fun parseDate(s: String?): java.util.Date? {
        if (s.isNullOrBlank()) return null
        // SSS reads every digit given as milliseconds, so a longer fraction (microseconds) is cut
        // to its first three digits.
        val ms = s.replace(Regex("(\\.\\d{3})\\d+"), "$1")
        for (fmt in isoParsers) {
            // A format that does not match throws, and the next one is tried. null is returned
            // only when all four fail.
            try { return fmt.parse(ms) } catch (_: Throwable) { /* try next format */ }
        }
        return null
    }

    /** "1 операция" / "3 операции" / "5 операций" (ru plural by mod-10/100 rules). */
    private fun pluralOps(n: Int): String {
        val n10 = n % 10
        val n100 = n % 100
        val word = when {
            // This must be checked before the last digit, so 11, 12 and 112 take "операций" and
            // not the forms for 1 or 2.
            n100 in 11..14 -> "операций"
            n10 == 1 -> "операция"
            n10 in 2..4 -> "операции"
            else -> "операций"
        }
        return "$n $word"
    }

    private fun receiptSheet(t: Tx) {
        val dialog = BottomSheetDialog(this)
        val sheet = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(22), dp(20), dp(22), dp(28))
            setBackgroundColor(col(R.color.fc_s2))
        }

        // Header: ЧЕК.
        sheet.addView(
            TextView(this).apply {
                text = "ЧЕК"
                setTextColor(col(R.color.fc_t3))
                textSize = 10f
                letterSpacing = 0.14f
                typeface = FontLoader.get(R.font.jb_mono, this@FastConnectTransactionsActivity)
            },
        )

        sheet.addView(
            TextView(this).apply {
                text = rub(t.amountK)
                setTextColor(if (t.amountK >= 0) green else col(R.color.fc_t))
                textSize = 28f
                setTypeface(FontLoader.get(R.font.sora_bold, context), Typeface.BOLD)
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                ).apply { topMargin = dp(6) }
            },
        )

        sheet.addView(
            android.view.View(this).apply {
                setBackgroundColor(col(R.color.fc_border))
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    dp(1),
                ).apply { topMargin = dp(16) }
            },
        )

        fun row(label: String, value: String) {
            // Blank values drop the whole row, which is how "Номер" disappears when the id is
            // empty.
            if (value.isBlank()) return
            sheet.addView(
                LinearLayout(this).apply {
                    orientation = LinearLayout.HORIZONTAL
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    ).apply { topMargin = dp(12) }
                    addView(
                        TextView(this@FastConnectTransactionsActivity).apply {
                            text = label
                            setTextColor(col(R.color.fc_t2))
                            textSize = 12.5f
                            layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                        },
                    )
                    addView(
                        TextView(this@FastConnectTransactionsActivity).apply {
                            text = value
                            setTextColor(col(R.color.fc_t1))
                            textSize = 12.5f
                            gravity = android.view.Gravity.END
                        },
                    )
                },
            )
        }

        row("Операция", t.desc)
        row(
            "Дата",
            t.date?.let {
                SimpleDateFormat("d MMMM yyyy, HH:mm", Locale("ru")).format(it)
            } ?: t.rawTs,
        )
        // An empty status maps to "выполнено", so this row is always shown for it.
        row("Статус", statusRu(t.status))
        row("Номер", if (t.id.isNotBlank()) "#${t.id}" else "")

        dialog.setContentView(sheet)
        dialog.show()
    }

    private fun render() {
        val wrap = findViewById<LinearLayout>(R.id.tx_wrap)
        wrap.removeAllViews()

        // The empty message refers to the whole history, and no chips are drawn. The per-filter
        // empty case follows below.
        if (all.isEmpty()) {
            UiComponents.addIconMessage(
                this,
                wrap,
                "Операций пока нет",
                null,
                R.drawable.ic_fc_receipt,
            )
            return
        }

        // Filter chips: Все / Пополнения / Списания.
        wrap.addView(
            LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                background = GradientDrawable().apply {
                    cornerRadius = dp(13).toFloat()
                    setColor(col(R.color.fc_s))
                    setStroke(dp(1), col(R.color.fc_border2))
                }
                setPadding(dp(4), dp(4), dp(4), dp(4))
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                ).apply { bottomMargin = dp(12) }

                val tabs = listOf("all" to "Все", "in" to "Пополнения", "out" to "Списания")
                tabs.forEach { (key, label) ->
                    addView(
                        TextView(context).apply {
                            text = label
                            gravity = android.view.Gravity.CENTER
                            textSize = 12f
                            setPadding(dp(10), dp(8), dp(10), dp(8))
                            // The chip for the current filter is highlighted. Clicking any chip,
                            // even the active one, re-runs render().
                            val active = key == filter
                            setTextColor(if (active) accent else col(R.color.fc_t2))
                            if (active) background = GradientDrawable().apply {
                                cornerRadius = dp(10).toFloat()
                                setColor(0x243FA7FF.toInt())
                            }
                            setClickable(true)
                            setOnClickListener {
                                filter = key
                                render()
                            }
                            layoutParams = LinearLayout.LayoutParams(
                                0,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                1f,
                            )
                        },
                    )
                }
            },
        )

        // Filter the list.
        val shown = when (filter) {
            "in" -> all.filter { it.amountK >= 0 }
            "out" -> all.filter { it.amountK < 0 }
            else -> all
        }

        // The chips stay above this message so the user can switch back.
        if (shown.isEmpty()) {
            UiComponents.addIconMessage(
                this,
                wrap,
                "Нет операций в этой категории",
                null,
                R.drawable.ic_fc_receipt,
            )
            return
        }

        // Total operation count in the header subtitle.
        findViewById<TextView>(R.id.txt_header_sub)?.let {
            it.visibility = View.VISIBLE
            // Counts every loaded operation, not just the filtered ones, so the subtitle does not
            // change between tabs.
            it.text = pluralOps(all.size)
            it.setTextColor(col(R.color.fc_t2))
            it.setOnClickListener(null)
        }

        // Newest first, with a section header per year.
        val yearFmt = SimpleDateFormat("yyyy", Locale("ru"))
        // The empty start value never equals a real group, so the first row always gets a header.
        var lastGroup = ""
        // Items without a date sort as 0 and fall to the end under "РАНЕЕ". Because the list is
        // sorted descending, each year header appears only once.
        shown.sortedByDescending { it.date?.time ?: 0L }.forEach { t ->
            val g = t.date?.let { "${yearFmt.format(it)} ГОД" } ?: "РАНЕЕ"
            if (g != lastGroup) {
                UiComponents.addSectionHeader(this, wrap, g)
                lastGroup = g
            }
            wrap.addView(txRow(t))
        }

        wrap.addView(
            TextView(this).apply {
                text = "операции хранятся 3 года · чек можно запросить в поддержке"
                textSize = 9.5f
                gravity = android.view.Gravity.CENTER
                setTextColor(col(R.color.fc_t2))
                typeface = FontLoader.get(R.font.jb_mono, context)
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                ).apply {
                    topMargin = dp(16)
                    bottomMargin = dp(8)
                }
            },
        )
    }

    /**
     * Kopeks to a signed ruble string: -12345 gives "−123.45 ₽" and 0 gives "+0.00 ₽". The minus
     * is U+2212, not a hyphen.
     */
    private fun rub(k: Long): String {
        val rub = abs(k) / 100.0
        val sign = if (k >= 0) "+" else "−"
        return String.format("%s%.2f ₽", sign, rub)
    }

    private fun statusLabel(t: Tx): String {
        val s = t.status.lowercase(Locale.ROOT)
        val ty = t.type.lowercase(Locale.ROOT)
        // Failure is checked before refund, so a failed or rejected refund is labelled "отклонён"
        // and not "возврат".
        return when {
            s.contains("fail") || s.contains("reject") -> "отклонён"
            s.contains("cancel") -> "отменён"
            ty.contains("refund") || s.contains("refund") -> "возврат"
            t.amountK >= 0 -> "зачислено"
            else -> "списано"
        }
    }

    /**
     * Matches whole lowercase values, unlike the substring checks in statusLabel. Unknown statuses
     * are shown as received.
     */
    private fun statusRu(raw: String): String = when (raw.lowercase(Locale.ROOT)) {
        "success", "completed", "paid", "done", "" -> "выполнено"
        "pending" -> "в обработке"
        "failed", "error" -> "ошибка"
        "refunded" -> "возврат"
        else -> raw
    }

    private fun statusTone(t: Tx): Int {
        val s = t.status.lowercase(Locale.ROOT)
        val ty = t.type.lowercase(Locale.ROOT)
        return when {
            // Cancelled shares the error colour here, while statusLabel gives it its own text,
            // "отменён".
            s.contains("fail") || s.contains("cancel") || s.contains("reject") -> col(R.color.fc_err)
            ty.contains("refund") || s.contains("refund") -> col(R.color.fc_purple)
            t.amountK >= 0 -> green
            else -> col(R.color.fc_t2)
        }
    }

    private fun txRow(t: Tx): View = LinearLayout(this).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = android.view.Gravity.CENTER_VERTICAL
        setPadding(dp(13), dp(12), dp(13), dp(12))
        setBackgroundResource(R.drawable.bg_fc_tx)
        isClickable = true
        setOnClickListener { receiptSheet(t) }
        layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        ).apply { bottomMargin = dp(8) }

        val tone = statusTone(t)

        // Status marker.
        addView(
            View(this@FastConnectTransactionsActivity).apply {
                background = GradientDrawable().apply {
                    cornerRadius = dp(6).toFloat()
                    setColor(ColorAlpha.setAlphaComponent(tone, 210))
                }
                layoutParams = LinearLayout.LayoutParams(dp(20), dp(20)).apply {
                    setMarginEnd(dp(12))
                }
            },
        )

        // Description + date column.
        addView(
            LinearLayout(this@FastConnectTransactionsActivity).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1f,
                )
                addView(
                    TextView(this@FastConnectTransactionsActivity).apply {
                        text = t.desc
                        setTextColor(col(R.color.fc_t))
                        textSize = 13.5f
                        maxLines = 1
                        ellipsize = TextUtils.TruncateAt.END
                    },
                )
                addView(
                    TextView(this@FastConnectTransactionsActivity).apply {
                        val df = t.date
                        text = df?.let {
                            SimpleDateFormat("d MMM, HH:mm", Locale("ru")).format(it)
                        } ?: ""
                        setTextColor(col(R.color.fc_t2))
                        textSize = 10f
                        typeface = FontLoader.get(R.font.jb_mono, this@FastConnectTransactionsActivity)
                        layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                        ).apply { topMargin = dp(3) }
                    },
                )
            },
        )

        // Amount + status (right column).
        addView(
            LinearLayout(this@FastConnectTransactionsActivity).apply {
                orientation = LinearLayout.VERTICAL
                gravity = android.view.Gravity.END
                minimumWidth = dp(86)
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                ).apply { marginStart = dp(10) }

                addView(
                    TextView(context).apply {
                        text = rub(t.amountK)
                        textSize = 13f
                        setSingleLine(true)
                        setTextColor(if (t.amountK >= 0) green else col(R.color.fc_t))
                        typeface = FontLoader.get(R.font.jb_mono, context)
                    },
                )
                addView(
                    TextView(context).apply {
                        text = statusLabel(t)
                        textSize = 9.5f
                        gravity = android.view.Gravity.END
                        setTextColor(tone)
                        typeface = FontLoader.get(R.font.jb_mono, context)
                        layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                        ).apply { topMargin = dp(4) }
                    },
                )
            },
        )
    }

    private fun glyph(type: String): String = when (type.lowercase(Locale.ROOT)) {
        "referral", "referral_reward" -> "REF"
        "promo", "bonus" -> "BON"
        "refund" -> "RET"
        "poll_reward" -> "BON"
        "deposit", "topup" -> "IN"
        else -> "OUT"
    }

    companion object {
        @JvmStatic fun onTxClick(act: FastConnectTransactionsActivity, t: Tx, v: View?) = act.receiptSheet(t)
        @JvmStatic fun onTransactionClick(act: FastConnectTransactionsActivity, key: String, v: View?) { act.filter = key; act.render() }
    }
}
