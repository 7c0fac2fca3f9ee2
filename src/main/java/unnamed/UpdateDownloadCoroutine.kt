/*
 * Streams an HTTP download with OkHttp into a ".part" file beside the target, checks it with
 * UpdateChecker.validateApkFile, then moves it onto the target path. While bytes arrive it
 * switches to Dispatchers.Main with ServerListDownloadJob and a percentage. After success it
 * switches to Dispatchers.Main with ConfigTaskLambda, and after any exception with
 * DownloadFailureNotifier. UpdateDownloadCoroutine runs the same call as a suspend function of a
 * CoroutineScope.
 */
package unnamed

import android.content.Context
import android.util.Log
import com.belvetec.ang.cabinet.UpdateChecker
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody

suspend fun downloadUpdate(url: String, client: OkHttpClient, target: File, appContext: Context, tag: String) {
    try {
        val request = Request.Builder()
        request.url(url)
        client.newCall(request.build()).execute().use { response ->
            if (!response.isSuccessful) throw RuntimeException("HTTP ${response.code}")
            val body: ResponseBody = response.body ?: throw RuntimeException("empty body")
            // contentLength is -1 when the server sends no length, which turns off progress
            // reporting below.
            val totalBytes = body.contentLength()
            val tmp = File(target.absolutePath + ".part")
            // Starting at zero makes the first chunk pass the time check, so the first report
            // comes right away.
            var lastProgressTime = 0L
            body.byteStream().use { input ->
                FileOutputStream(tmp).use { output ->
                    val buf = ByteArray(65536)
                    var downloaded = 0L
                    var len = input.read(buf)
                    while (len != -1) {
                        output.write(buf, 0, len)
                        downloaded += len
                        val now = System.currentTimeMillis()
                        // progress is reported at most once every 3 seconds
                        if (totalBytes > 0 && now - lastProgressTime > 3000) {
                            // Multiplying before dividing keeps integer precision, e.g. 1,500,000
                            // of 6,000,000 bytes gives 150,000,000 / 6,000,000 = 25.
                            val pct = ((downloaded * 100) / totalBytes).toInt()
                            withContext(
                                Dispatchers.Main,
                                ServerListDownloadJob(pct, appContext)
                            )
                            lastProgressTime = now
                        }
                        len = input.read(buf)
                    }
                    output.flush()
                }
            }

            // A non-null result means the file failed the check, so the partial file is removed
            // and the exception goes to the catch below.
            val error = UpdateChecker.validateApkFile(appContext, tmp, tag, true)
            if (error != null) {
                tmp.delete()
                throw RuntimeException("битая загрузка: $error")
            }

            if (target.exists()) target.delete()
            // If renameTo returns false, the file is copied over the target and the temporary file
            // is then deleted.
            if (!tmp.renameTo(target)) {
                tmp.copyTo(target, overwrite = true)
                tmp.delete()
            }

            target.absolutePath
            target.length()
        }

        withContext(
            Dispatchers.Main,
            ConfigTaskLambda(appContext, target, null, 12) as suspend CoroutineScope.() -> Any?
        )

    } catch (e: Exception) {
        // HTTP errors, a missing body, failed validation and I/O errors all end here.
        Log.e("UpdateChecker", "OkHttp download failed: ${e.message}", e)
        withContext(
            Dispatchers.Main,
            DownloadFailureNotifier(appContext, e, tag, null) as suspend CoroutineScope.() -> Any?
        )
    }
}

/** The TV's update download as a coroutine body: [downloadUpdate] of [url] into [target] for version [tag]. */
class UpdateDownloadCoroutine(
    private val url: String,
    private val client: OkHttpClient,
    private val target: File,
    private val appContext: Context,
    private val tag: String,
    @Suppress("UNUSED_PARAMETER") completion: kotlin.coroutines.Continuation<*>?,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = downloadUpdate(url, client, target, appContext, tag)
}
