/*
 * Sends a support message to the current user as a push, then shows a toast saying whether it was
 * sent.
 */
package com.belvetec.ang.cabinet

import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun AdminUserCardActivity.sendMessageToUser(msg: String) {
    val sendError = try {
        withContext(Dispatchers.IO) {
            api.sendPushToUser(
                userId,
                "Сообщение от поддержки",
                msg
            )
        } as Map<*, *>

        // Reaching this line means the call returned a map. A non-map result throws
        // ClassCastException and counts as failure, like any other error.
        false
    } catch (e: Throwable) {
        true
    }

    Toast.makeText(
        this,
        if (sendError) "Не удалось" else "Отправлено пользователю",
        Toast.LENGTH_SHORT
    ).show()
}
