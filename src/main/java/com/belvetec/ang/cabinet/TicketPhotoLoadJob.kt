package com.belvetec.ang.cabinet

import android.view.View
import android.widget.ImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Loads a photo of a ticket message into its image view (FastConnectTicketChatActivity). */
class TicketPhotoLoadJob(
    private val view: ImageView,
    private val url: String,
) {
    suspend operator fun invoke() {
        val bmp = withContext(Dispatchers.IO) { loadBitmap(url) }
        // When the bitmap cannot be loaded, the image view is hidden instead of left blank.
        if (bmp != null) view.setImageBitmap(bmp)
        else view.visibility = View.GONE
    }
}
