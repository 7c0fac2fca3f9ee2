package com.belvetec.ang.cabinet

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.text.InputFilter
import android.view.Gravity
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.core.graphics.ColorUtils as ColorTools
import unnamed.TouchFeedbackListener

/**
 * Fills box with the referral section: a read-only card once a referrer is recorded, otherwise a
 * code entry row. Calls on activity assume the main thread.
 */
internal class ReferrerBlockLoader(private val box: LinearLayout, private val activity: FastConnectPromoActivity) {

    suspend fun load() {
        // The fetch runs on the IO dispatcher; the view work below resumes on the caller's
        // context, which must be the main thread.
        val info = withContext(Dispatchers.IO) { fetchReferrerInfo(activity) }
        // Cleared only after the fetch returns, so a slow network leaves the old content showing,
        // and calling load again does not stack duplicate rows.
        box.removeAllViews()
        // A missing key, a non-Boolean value or false all count as no referrer, so a bad response
        // falls through to the entry form.
        val hasRef = (info["has_referrer"] as? Boolean) == true
        if (hasRef) {
            val name = (info["referrer_name"] as? String) ?: "друг"
            val fb = LinearLayout(activity).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(activity.d(14), activity.d(13), activity.d(14), activity.d(13))
                background = GradientDrawable().apply {
                    cornerRadius = activity.d(16).toFloat()
                    // Alpha 26 of 255 gives a faint tint of the foreground colour (about 10%), and
                    // the stroke at 80 gives about 31%.
                    setColor(ColorTools.setAlphaComponent(activity.col(T.fg), 26))
                    setStroke(activity.d(1), ColorTools.setAlphaComponent(activity.col(T.fg), 80))
                }
                layoutParams = LinearLayout.LayoutParams(-1, -2)
            }
            ImageView(fb.context).apply {
                setImageResource(2131230949)
                imageTintList = ColorStateList.valueOf(activity.col(T.fg))
                layoutParams = LinearLayout.LayoutParams(activity.d(18), activity.d(18)).also { p -> p.marginEnd = activity.d(11) }
            }.also { fb.addView(it) }
            LinearLayout(fb.context).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = LinearLayout.LayoutParams(0, -2, 1f)
                TextView(context).apply {
                    text = "Вас пригласил $name"
                    textSize = 13f
                    setTextColor(activity.col(T.t1))
                    typeface = activity.body(); setTypeface(this.typeface, android.graphics.Typeface.BOLD)
                }.also { addView(it) }
                TextView(context).apply {
                    text = "код уже применён — сменить нельзя"
                    textSize = 9.5f
                    setTextColor(activity.col(T.t3))
                    typeface = activity.mono()
                    layoutParams = LinearLayout.LayoutParams(-1, -2).also { p -> p.topMargin = activity.d(4) }
                }.also { addView(it) }
            }.also { fb.addView(it) }
            box.addView(fb)
        } else {
            val et = EditText(activity).apply {
                hint = "код друга"
                background = null
                setPadding(0, 0, 0, 0)
                setTextColor(activity.col(T.t1))
                setHintTextColor(activity.col(T.t3))
                typeface = activity.mono()
                textSize = 15f
                letterSpacing = 0.12f
                // AllCaps upper-cases text as it is typed, and LengthFilter caps the input at 32
                // characters.
                filters = arrayOf(InputFilter.AllCaps(), InputFilter.LengthFilter(32))
                layoutParams = LinearLayout.LayoutParams(0, -2, 1f)
            }
            val fb = LinearLayout(activity).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(activity.d(14), activity.d(12), activity.d(10), activity.d(12))
                background = GradientDrawable().apply {
                    cornerRadius = activity.d(16).toFloat()
                    setColor(activity.col(T.card))
                    setStroke(activity.d(1), activity.col(T.line))
                }
                layoutParams = LinearLayout.LayoutParams(-1, -2)
                addView(et)
            }
            TextView(fb.context).apply {
                text = "Применить"
                textSize = 12.5f
                setTextColor(activity.col(T.bg))
                setPadding(activity.d(15), activity.d(10), activity.d(15), activity.d(10))
                typeface = activity.body(); setTypeface(this.typeface, android.graphics.Typeface.BOLD)
                val bg = GradientDrawable().apply { cornerRadius = activity.d(12).toFloat(); setColor(activity.col(T.accent)) }
                background = bg
                isClickable = true; isFocusable = true
                setOnTouchListener(TouchFeedbackListener())
                setOnClickListener {
                    // Surrounding whitespace is trimmed, so blank input counts as empty and gets
                    // the toast instead of a request.
                    val code = et.text?.toString()?.trim().orEmpty()
                    if (code.isEmpty()) { Toast.makeText(activity, "Введите код друга", Toast.LENGTH_SHORT).show(); return@setOnClickListener }
                    // Disabled before the launch so repeated taps cannot send the same code twice
                    // while the request is in flight.
                    isEnabled = false
                    // Tied to the activity lifecycle, so the request is cancelled if the activity
                    // is destroyed.
                    activity.lifecycleScope.launch { applyReferrerCode(this@apply, activity, box, code) }
                }
            }.also { fb.addView(it) }
            box.addView(fb)
            TextView(activity).apply {
                text = "вводится один раз — потом сменить нельзя"
                textSize = 9.5f
                setTextColor(activity.col(T.t3))
                typeface = activity.mono()
                layoutParams = LinearLayout.LayoutParams(-1, -2).also { p -> p.topMargin = activity.d(8); p.leftMargin = activity.d(2) }
            }.also { box.addView(it) }
        }
    }
}
