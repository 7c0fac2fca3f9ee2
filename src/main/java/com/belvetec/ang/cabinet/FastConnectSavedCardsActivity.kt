package com.belvetec.ang.cabinet

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.belvetec.ang.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.UiComponents

/** The cards the payment system keeps for the account; a tap offers to remove one. */
class FastConnectSavedCardsActivity : FontScaleBaseActivity() {
    lateinit var api: CabinetApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cabinet)
        api = CabinetApi(this)
        findViewById<TextView>(R.id.cabinet_title).text = "Способы оплаты"
        findViewById<View>(R.id.cabinet_back).setOnClickListener { finish() }
        load()
    }

    fun load() {
        val content = findViewById<LinearLayout>(R.id.cabinet_content)
        content.removeAllViews()
        UiComponents.addProgressIndicator(this, content)
        lifecycleScope.launch {
            try {
                val res = withContext(Dispatchers.IO) { api.getSavedCards() }
                val cards = (res["cards"] as? List<*>) ?: (res["items"] as? List<*>) ?: emptyList<Any>()
                content.removeAllViews()
                UiComponents.addSectionHeader(this@FastConnectSavedCardsActivity, content, "СОХРАНЁННЫЕ КАРТЫ")
                if (cards.isEmpty()) {
                    UiComponents.addEmptyState(this@FastConnectSavedCardsActivity, content, "Карт нет — карта сохраняется, когда подключён автоплатёж")
                }
                for (raw in cards) {
                    val card = raw as? Map<*, *> ?: continue
                    val id = (card["id"] as? Number)?.toInt() ?: continue
                    val title = card["title"] as? String ?: "Карта"
                    val sub = (card["expires"] as? String)?.let { "до $it" } ?: ""
                    UiComponents.addClickableRow(this@FastConnectSavedCardsActivity, content, "💳", title, sub) {
                        onSavedCardClicked(id, this@FastConnectSavedCardsActivity, title, null)
                    }
                }
            } catch (e: Exception) {
                content.removeAllViews()
                UiComponents.addEmptyState(this@FastConnectSavedCardsActivity, content, "Ошибка: ${e.message}")
            }
        }
    }

    companion object {
        /** Asks to remove card [cardId] ([title]); a recurring payment from it stops with it. */
        @JvmStatic
        fun onSavedCardClicked(cardId: Int, act: FastConnectSavedCardsActivity, title: String, v: View?) {
            AlertDialog.Builder(act)
                .setTitle("Удалить карту?")
                .setMessage("$title будет отвязана, автоплатёж с неё прекратится.")
                .setPositiveButton("Удалить") { _, _ ->
                    act.lifecycleScope.launch {
                        try {
                            withContext(Dispatchers.IO) { act.api.deleteSavedCard(cardId) }
                            Toast.makeText(act, "Карта удалена", Toast.LENGTH_SHORT).show()
                            act.load()
                        } catch (e: Exception) {
                            Toast.makeText(act, "Ошибка: ${e.message}", Toast.LENGTH_LONG).show()
                        }
                    }
                }
                .setNegativeButton("Отмена", null)
                .show()
        }
    }
}
