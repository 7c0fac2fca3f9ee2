package com.belvetec.ang.cabinet

import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.belvetec.ang.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ApiException
import unnamed.UiUtils

/** Changes the e-mail login's password: the current one, the new one twice. */
class FastConnectPasswordActivity : FontScaleBaseActivity() {
    private lateinit var api: CabinetApi
    private lateinit var oldField: EditText
    private lateinit var newField: EditText
    private lateinit var repeatField: EditText
    private lateinit var error: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cab_simple)
        api = CabinetApi(this)
        findViewById<TextView>(R.id.tvSimpleTitle).text = "Пароль"
        findViewById<View>(R.id.btnSimpleBack).setOnClickListener { finish() }
        val root = findViewById<LinearLayout>(R.id.simpleRoot)
        oldField = field("Текущий пароль").also { root.addView(it) }
        newField = field("Новый пароль, не короче 8 символов").also { root.addView(it) }
        repeatField = field("Новый пароль ещё раз").also { root.addView(it) }
        error = TextView(this).apply {
            textSize = 13f
            setTextColor(getColor(R.color.fc_danger))
            visibility = View.GONE
        }
        root.addView(error)
        val submit = TextView(this).apply {
            text = "Сменить пароль"
            gravity = Gravity.CENTER
            textSize = 15f
            setTextColor(getColor(R.color.fc_on_accent))
            setBackgroundResource(R.drawable.fc_bg_button)
            val p = UiUtils.dp(14, context)
            setPadding(p, p, p, p)
            isClickable = true
            isFocusable = true
        }
        submit.setOnClickListener { v -> onSubmitClick(this, submit, v) }
        root.addView(submit, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            .apply { topMargin = UiUtils.dp(16, this@FastConnectPasswordActivity) })
    }

    private fun field(hintText: String) = EditText(this).apply {
        hint = hintText
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        setTextColor(getColor(R.color.fc_input_text))
        setHintTextColor(getColor(R.color.fc_text_mute))
        setBackgroundResource(R.drawable.fc_bg_slot)
        val p = UiUtils.dp(14, context)
        setPadding(p, p, p, p)
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            .apply { bottomMargin = UiUtils.dp(10, context) }
    }

    private fun showError(message: String?) {
        error.text = message
        error.visibility = if (message == null) View.GONE else View.VISIBLE
    }

    companion object {
        /** Checks the fields, then asks the server; the screen closes once the password is changed. */
        @JvmStatic
        fun onSubmitClick(activity: FastConnectPasswordActivity, button: TextView, view: View) {
            val old = activity.oldField.text.toString()
            val new = activity.newField.text.toString()
            val problem = when {
                old.isEmpty() -> "Введите текущий пароль"
                new.length < 8 -> "Новый пароль — не короче 8 символов"
                new != activity.repeatField.text.toString() -> "Пароли не совпадают"
                new == old -> "Новый пароль совпадает с текущим"
                else -> null
            }
            activity.showError(problem)
            if (problem != null) return
            button.isEnabled = false
            button.text = "Сохраняем…"
            activity.lifecycleScope.launch {
                val err = withContext(Dispatchers.IO) { runCatching { activity.api.changePassword(old, new) }.exceptionOrNull() }
                button.isEnabled = true
                button.text = "Сменить пароль"
                if (err == null) {
                    Toast.makeText(activity, "Пароль изменён", Toast.LENGTH_LONG).show()
                    activity.finish()
                    return@launch
                }
                activity.showError(
                    when {
                        err !is ApiException -> "Нет связи с сервером — попробуйте снова"
                        err.code == 400 -> "Текущий пароль указан неверно"
                        else -> "Ошибка: ${err.detail}"
                    }
                )
            }
        }
    }
}
