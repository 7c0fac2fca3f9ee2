package com.belvetec.ang.cabinet

import android.content.Context
import android.os.Looper
import com.belvetec.ang.AppConfig
import com.belvetec.ang.handler.MmkvManager
import com.tencent.mmkv.MMKV
import java.net.ServerSocket
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** A fresh stub server, the stores opened and [email] signed in, the tunnel's SOCKS port a free one. */
fun signIn(app: Context, email: String = "user@example.com", password: String = "user-pass-1") {
    MMKV.initialize(app)
    MMKV.mmkvWithID("fc_settings").encode(AppConfig.PREF_SOCKS_PORT, ServerSocket(0).use { it.localPort }.toString())
    CabinetApi(app).let { it.handleAuthResponse(it.emailLogin(email, password)) }
}

/** Runs the main looper until [value] gives non-null (IO work of the screens finishing), at most 20 s. */
fun <T : Any> waitFor(value: () -> T?): T {
    val end = System.currentTimeMillis() + 20_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        value()?.let { return it }
        if (System.currentTimeMillis() > end) fail("timed out")
        Thread.sleep(20)
    }
}

fun guidNamed(name: String): String =
    MmkvManager.decodeAllServerList().first { MmkvManager.decodeServerConfig(it)?.remarks?.endsWith(name) == true }
