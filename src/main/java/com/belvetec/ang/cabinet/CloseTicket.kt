package com.belvetec.ang.cabinet

import android.widget.Toast
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun FastConnectTicketChatActivity.closeTicket() {
    // runCatching also captures cancellation, which is thrown on; every other failure ends in the
    // toast.
    val result = runCatching { withContext(Dispatchers.IO) { closeTicketOnServer() } }
    (result.exceptionOrNull() as? CancellationException)?.let { throw it }
    Toast.makeText(
        this,
        if (result.isFailure) "\u041D\u0435 \u0443\u0434\u0430\u043B\u043E\u0441\u044C" else "\u0422\u0438\u043A\u0435\u0442 \u0437\u0430\u043A\u0440\u044B\u0442",
        Toast.LENGTH_SHORT
    ).show()
    // Reloads whether or not closing succeeded.
    load()
}
