package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.belvetec.ang.handler.MmkvManager
import com.belvetec.ang.handler.V2RayServiceManager
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The diagnostics a support ticket carries: app, device, network, the tunnel and its server, and the
 * crash reports kept on the phone. Only local facts, so it may run on the main thread. The chat's
 * diagnostics reply reads the same report under the other name it has there (DrawableUtils).
 */
object SupportDiagnostics {
    private fun time(ms: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US).format(Date(ms))

    @JvmStatic
    fun collectDiagnostics(context: Context): String {
        val lines = mutableListOf(
            "Приложение: ${context.packageName} ${CrashReporter.getAppVersion(context)}",
            "Устройство: ${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})",
            "Язык: ${Locale.getDefault().toLanguageTag()}, пояс: ${TimeZone.getDefault().id}, время: ${time(System.currentTimeMillis())}",
            "Память: ${CrashReporter.getAvailableMemoryMb(context)} МБ свободно",
        )
        val net = runCatching {
            val cm = context.getSystemService(ConnectivityManager::class.java)
            val caps = cm.getNetworkCapabilities(cm.activeNetwork)
            when {
                caps == null -> "нет сети"
                else -> listOf(
                    NetworkCapabilities.TRANSPORT_WIFI to "Wi-Fi", NetworkCapabilities.TRANSPORT_CELLULAR to "мобильная",
                    NetworkCapabilities.TRANSPORT_ETHERNET to "Ethernet", NetworkCapabilities.TRANSPORT_VPN to "VPN",
                ).filter { caps.hasTransport(it.first) }.joinToString(" + ") { it.second }.ifEmpty { "другая" }
            }
        }.getOrDefault("неизвестно")
        lines += "Сеть: $net"
        lines += "Туннель: " + if (V2RayServiceManager.isRunning()) "включён" else "выключен"
        // The server store may be unavailable (not yet opened); the report goes out without it.
        runCatching {
            val guid = MmkvManager.getSelectServer()
            val server = guid?.let { MmkvManager.decodeServerConfig(it) }
            lines += "Сервер: " + (server?.let { "${it.remarks} (${it.server}:${it.serverPort})" } ?: "не выбран") +
                ", всего серверов: ${MmkvManager.decodeServerList().size}"
        }
        val crashes = File(context.filesDir, "crashes").listFiles().orEmpty()
        lines += "Сохранённые сбои: ${crashes.size}" +
            (crashes.maxOfOrNull { it.lastModified() }?.let { ", последний ${time(it)}" } ?: "")
        return lines.joinToString("\n")
    }
}
