/*
 * Lets a newly registered user enter a friend's code once, then moves on. onCreate builds the
 * whole form in code inside the simple layout's root: the hint text, the input, a hidden status
 * line, and the apply, skip and hidden done buttons. onApplyClick normalises the code and sends it
 * on the IO dispatcher. On success it locks the input and swaps apply and skip for done; on
 * failure it leaves the form as it is and shows why. goNext starts the main or the expired screen
 * in a fresh task.
 */
package com.belvetec.ang.cabinet

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.belvetec.ang.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ApiException
import unnamed.FriendCodeClickListener
import unnamed.UiUtils

/**
 * After a registration without a friend's code: the user may enter one (apply), skip it, and after
 * applying confirm (done). Then the screen the subscription calls for: main, or expired
 * ([EXTRA_EXPIRED]).
 */
class FastConnectFriendCodeActivity : FontScaleBaseActivity() {
    /**
     * All of these are set in onCreate before any listener is attached, so the companion handlers
     * can read them.
     */
    private lateinit var api: CabinetApi
    private lateinit var input: EditText
    private lateinit var status: TextView
    private lateinit var apply: TextView
    private lateinit var skip: TextView
    private lateinit var done: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cab_simple)
        api = CabinetApi(this)
        findViewById<TextView>(R.id.tvSimpleTitle).text = "Код друга"
        findViewById<View>(R.id.btnSimpleBack).setOnClickListener(FriendCodeClickListener(this, 1))
        val root = findViewById<LinearLayout>(R.id.simpleRoot)
        root.addView(label("Вас пригласил друг? Введите его код — он получит бонус за приглашение.", R.color.fc_text_dim, 14f))
        input = EditText(this).apply {
            hint = "Код друга"
            // Opens a capital-letter keyboard; onApplyClick uppercases anyway, so pasted
            // lower-case text is accepted too.
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            setTextColor(getColor(R.color.fc_input_text))
            setHintTextColor(getColor(R.color.fc_text_mute))
            setBackgroundResource(R.drawable.fc_bg_slot)
            val p = UiUtils.dp(14, context)
            setPadding(p, p, p, p)
        }
        root.addView(input, params(16))
        // Hidden until showStatus first runs.
        status = label("", R.color.fc_text_mute, 13f).apply { visibility = View.GONE }
        root.addView(status, params(8))
        apply = button("Применить", true).apply { setOnClickListener(FriendCodeClickListener(this@FastConnectFriendCodeActivity, 0)) }
        skip = button("Пропустить", false).apply { setOnClickListener(FriendCodeClickListener(this@FastConnectFriendCodeActivity, 1)) }
        // Done starts hidden; it takes the place of apply and skip only after a code is accepted.
        done = button("Готово", true).apply {
            visibility = View.GONE
            setOnClickListener(FriendCodeClickListener(this@FastConnectFriendCodeActivity, 2))
        }
        root.addView(apply, params(16))
        root.addView(skip, params(8))
        root.addView(done, params(16))
    }

    private fun params(top: Int) = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        .apply { topMargin = UiUtils.dp(top, this@FastConnectFriendCodeActivity) }

    private fun label(value: String, color: Int, size: Float) = TextView(this).apply {
        text = value
        textSize = size
        setTextColor(getColor(color))
    }

    /**
     * Buttons are TextViews made clickable and focusable; filled ones get the accent background
     * and contrasting text, the others stay plain with muted text.
     */
    private fun button(value: String, filled: Boolean) = TextView(this).apply {
        text = value
        gravity = android.view.Gravity.CENTER
        textSize = 15f
        val p = UiUtils.dp(14, context)
        setPadding(p, p, p, p)
        isClickable = true
        isFocusable = true
        if (filled) setBackgroundResource(R.drawable.fc_bg_button)
        setTextColor(getColor(if (filled) R.color.fc_on_accent else R.color.fc_text_mute))
    }

    private fun showStatus(message: String, color: Int) {
        status.text = message
        status.setTextColor(getColor(color))
        status.visibility = View.VISIBLE
    }

    private fun goNext() {
        // Defaults to false, so without the extra the main screen opens.
        val expired = intent.getBooleanExtra(EXTRA_EXPIRED, false)
        val next = if (expired) FastConnectExpiredActivity::class.java else FastConnectMainActivity::class.java
        // NEW_TASK with CLEAR_TASK drops every earlier activity of the task, so back from the next
        // screen returns neither to this one nor to anything before it.
        startActivity(Intent(this, next).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }

    companion object {
        const val EXTRA_EXPIRED = "expired"

        @JvmStatic
        fun onApplyClick(activity: FastConnectFriendCodeActivity, view: View) {
            // Trimmed and uppercased: " ab12 " becomes "AB12"; an input of only spaces counts as
            // empty.
            val code = activity.input.text.toString().trim().uppercase()
            if (code.isEmpty()) {
                activity.showStatus("Введите код", R.color.fc_danger)
                return
            }
            // Disabled during the request so a second tap cannot send the code twice; it is
            // enabled again whatever the outcome.
            activity.apply.isEnabled = false
            activity.lifecycleScope.launch {
                // runCatching turns any throwable from applyReferral into a value, so the
                // coroutine always reaches the re-enable below; a null result means success.
                val err = withContext(Dispatchers.IO) { runCatching { activity.api.applyReferral(code) }.exceptionOrNull() }
                activity.apply.isEnabled = true
                if (err == null) {
                    activity.showStatus("Код $code применён — спасибо!", R.color.fc_green)
                    activity.input.isEnabled = false
                    activity.apply.visibility = View.GONE
                    activity.skip.visibility = View.GONE
                    activity.done.visibility = View.VISIBLE
                    return@launch
                }
                activity.showStatus(
                    when {
                        // Anything other than an ApiException is reported as a connection problem,
                        // a 404 means the code does not exist, and any other ApiException shows
                        // the server's detail.
                        err !is ApiException -> "Нет связи с сервером — попробуйте снова"
                        err.code == 404 -> "Такого кода нет — проверьте его"
                        else -> err.detail
                    },
                    R.color.fc_danger,
                )
            }
        }

        /**
         * Skip and done lead to the same place; done is only reachable after a successful apply.
         */
        @JvmStatic
        fun onSkipClick(activity: FastConnectFriendCodeActivity, view: View) = activity.goNext()

        @JvmStatic
        fun onDoneClick(activity: FastConnectFriendCodeActivity, view: View) = activity.goNext()
    }
}
