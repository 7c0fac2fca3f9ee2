/*
 * Polls the balance after a payment, then shows either a processing toast or the success screen,
 * and refreshes the balance in both cases.
 */
package com.belvetec.ang.cabinet

import android.content.Intent
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun FastConnectTopupActivity.waitForBalance(expectedKopeks: Long) {
    var credited = false
    // Ten polls run 1.5 s apart, about 15 s, and one hit marks the payment credited.
    repeat(10) {
        delay(1500)
        val now = withContext(Dispatchers.IO) { fetchFreshBalance() }
        if (now != null && now >= expectedKopeks) credited = true
    }
    if (!credited) {
        Toast.makeText(this, "Платёж обрабатывается — баланс обновится в течение пары минут", Toast.LENGTH_LONG).show()
        loadBalance()
        return
    }
    val balance = withContext(Dispatchers.IO) { fetchFreshBalance() }
    // Uses the expected amount if this read fails; 50050 kopeks shows as 500 ₽ through integer
    // division.
    val shown = balance ?: expectedKopeks
    startActivity(Intent(this, FastConnectSuccessActivity::class.java)
        .putExtra("title", "Спасибо за пополнение")
        .putExtra("text", "Баланс пополнен на $payingAmount ₽. Сейчас на счету ${shown / 100} ₽ — операция уже в истории.")
        .putExtra("button", "Готово"))
    loadBalance()
}
