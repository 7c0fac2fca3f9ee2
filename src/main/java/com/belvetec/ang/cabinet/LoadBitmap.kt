package com.belvetec.ang.cabinet

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import okhttp3.OkHttpClient
import okhttp3.Request

// Yields null when the request fails, the response is unsuccessful or it has no body.
internal suspend fun loadBitmap(url: String): Bitmap? =
    runCatching {
        val request = Request.Builder().url(url).build()
        val client = OkHttpClient.Builder().build()
        // use closes the response even on early return or a decode error.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) return@runCatching null
            // decodeStream gives null for undecodable data.
            response.body?.byteStream()?.use { BitmapFactory.decodeStream(it) }
        }
    }.getOrNull()
