package com.belvetec.ang.tv

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.belvetec.ang.R
import com.belvetec.ang.cabinet.FontScaleBaseActivity
import java.io.IOException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import unnamed.ClickDispatcher
import unnamed.PairStatus
import unnamed.runTvPairSession

/**
 * Привязка телевизора к аккаунту: QR, который телефон подтверждает, или шестизначный код из
 * приложения, набранный на экранной клавиатуре.
 */
class TvPairActivity : FontScaleBaseActivity() {
    /** Digits typed so far, at most six. */
    @JvmField val input = StringBuilder()
    @JvmField var state = PairStatus.WAITING
    lateinit var qrImage: ImageView
    val mainHandler = Handler(Looper.getMainLooper())
    /** The poll of the QR session; one at a time. */
    var pollingJob: Job? = null

    private lateinit var codeText: TextView
    private lateinit var statusText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_pair)
        qrImage = findViewById(R.id.pair_qr)
        codeText = findViewById(R.id.pair_code)
        statusText = findViewById(R.id.pair_status)
        KEYS.forEachIndexed { digit, id -> findViewById<View>(id).setOnClickListener(ClickDispatcher(this, digit, 4)) }
        setState(PairStatus.WAITING, null)
        findViewById<View>(KEYS[1]).requestFocus()
        lifecycleScope.launch { runTvPairSession(1, this@TvPairActivity) }
    }

    /** Shows [state]: the typed digits and a line about it, [message] or the state's own. */
    fun setState(state: PairStatus, message: String?) {
        this.state = state
        codeText.text = (0 until 6).joinToString(" ") { input.getOrNull(it)?.toString() ?: "•" }
        statusText.text = message ?: when (state) {
            PairStatus.WAITING -> "Отсканируйте QR телефоном или введите код из приложения"
            PairStatus.TYPING -> "Введите шесть цифр кода"
            PairStatus.CHECKING -> "Проверяем код…"
            PairStatus.BAD -> "Неверный код — наберите заново"
            PairStatus.OFFLINE -> "Нет связи с сервером — пробуем ещё"
        }
        val bad = state == PairStatus.BAD || state == PairStatus.OFFLINE
        statusText.setTextColor(getColor(if (bad) R.color.tv_btn_danger else R.color.tv_text_2))
    }

    override fun onDestroy() {
        pollingJob?.cancel()
        mainHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    companion object {
        private val KEYS = intArrayOf(
            R.id.pair_key_0, R.id.pair_key_1, R.id.pair_key_2, R.id.pair_key_3, R.id.pair_key_4,
            R.id.pair_key_5, R.id.pair_key_6, R.id.pair_key_7, R.id.pair_key_8, R.id.pair_key_9,
        )

        /** The server could not be reached (no network, timeout, TLS), as opposed to an answer of it. */
        @JvmStatic
        fun isNetworkError(activity: TvPairActivity, e: Exception): Boolean = e is IOException
    }
}
