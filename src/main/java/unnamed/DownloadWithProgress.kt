package unnamed

import android.content.Context
import android.util.Log
import com.belvetec.ang.cabinet.UpdateChecker
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads a file with progress tracking and retry logic.
 *
 * Features:
 * - Up to 4 attempts with a delay that grows with each attempt
 * - Resume support via HTTP Range header (keeps the .part file while the URL stays the same)
 * - Progress callbacks on the main thread
 * - File validation after download
 * - Primary/fallback URL strategy (switches to the last URL after 2 attempts)
 *
 * @param apkFile Target file for the download
 * @param downloadUrls List of download URLs (primary first, fallback last)
 * @param client HTTP client used for the requests
 * @param context Context passed to the file validation
 * @param expected Value the downloaded file is validated against
 * @param onProgress Callback for progress updates (percent, bytes per second)
 * @param onSuccess Callback when download completes successfully
 * @param onError Callback when download fails after all attempts
 */
internal suspend fun downloadWithProgress(
    apkFile: File,
    downloadUrls: List<String>,
    client: OkHttpClient,
    context: Context,
    expected: String,
    onProgress: (Int, Long) -> Unit,
    onSuccess: (File) -> Unit,
    onError: (Exception) -> Unit
) {
    val partFile = File(apkFile.absolutePath + ".part")
    val maxRetries = 5
    var lastError: Exception? = null

    var previousUrl: String? = null
    for (attempt in 1 until maxRetries) {
        if (UpdateChecker.downloadCancelled) return

        // URL used by this attempt, remembered for the next one
        var attemptUrl = previousUrl
        try {
            // Attempts 1 and 2 use the first URL and attempts 3 and 4 use the last one. With a
            // single URL, every attempt hits the same address.
            val targetUrl = if (attempt <= 2) downloadUrls.first() else downloadUrls.last()
            attemptUrl = targetUrl

            // Bytes saved from a different URL cannot be resumed against this one, so the partial
            // file is discarded.
            if (targetUrl != previousUrl) {
                if (partFile.exists()) partFile.delete()
            }

            var resumeBytes = if (partFile.exists()) partFile.length() else 0L

            val request = Request.Builder().url(targetUrl)
            if (resumeBytes > 0) {
                request.header("Range", "bytes=$resumeBytes-")
            }

            client.newCall(request.build()).execute().use { response ->
                if (!response.isSuccessful) {
                    throw RuntimeException("HTTP ${response.code}")
                }

                // A server that ignores Range answers 200 with the whole file. Appending that to
                // the old bytes would corrupt the result, so the download restarts from zero.
                val isResuming = response.code == 206 && resumeBytes > 0
                if (!isResuming) {
                    resumeBytes = 0L
                    if (partFile.exists()) partFile.delete()
                }

                val body = response.body ?: throw RuntimeException("empty body")
                val contentLen = body.contentLength()
                // The body length covers only the remaining bytes. For example, 1000 bytes already
                // on disk plus a content length of 9000 gives a total of 10000.
                val totalBytes = if (contentLen > 0) contentLen + resumeBytes else -1L

                // Report initial progress for resumed download
                if (resumeBytes > 0 && totalBytes > 0) {
                    // With those numbers, 1000 * 100 / 10000 reports 10% before any new data
                    // arrives.
                    val initialPct = (resumeBytes * 100 / totalBytes).toInt()
                    withContext(Dispatchers.Main) {
                        onProgress(initialPct, 0L)
                    }
                }

                // The file is opened in append mode only when resuming. Otherwise it is truncated.
                FileOutputStream(partFile, resumeBytes > 0).use { fos ->
                    body.byteStream().use { stream ->
                        val buf = ByteArray(65536)
                        var bytesRead: Int
                        var downloadedBytes = resumeBytes
                        var lastLogTime = System.currentTimeMillis()
                        var lastLogBytes = downloadedBytes

                        while (true) {
                            bytesRead = stream.read(buf)
                            if (bytesRead == -1) break
                            // A set flag ends the download without calling any callback and leaves
                            // the partial file on disk.
                            if (UpdateChecker.downloadCancelled) return

                            fos.write(buf, 0, bytesRead)
                            downloadedBytes += bytesRead

                            val currentTime = System.currentTimeMillis()
                            val elapsed = currentTime - lastLogTime
                            // Progress is posted at most about every 400 ms, which limits switches
                            // to the main thread.
                            if (elapsed >= 400) {
                                val pct = if (totalBytes > 0) (downloadedBytes * 100 / totalBytes).toInt() else 0
                                val deltaBytes = downloadedBytes - lastLogBytes
                                // For example, 200000 bytes in 400 ms gives 500000 bytes per
                                // second.
                                val speedBps = (deltaBytes * 1000) / elapsed

                                withContext(Dispatchers.Main) {
                                    onProgress(pct, speedBps)
                                }

                                lastLogTime = currentTime
                                lastLogBytes = downloadedBytes
                            }
                        }
                        fos.flush()
                    }
                }

                // A stream that ends early produces a short file. It is kept so that a retry on
                // the same URL can resume it.
                if (totalBytes > 0 && partFile.length() < totalBytes) {
                    throw RuntimeException("оборвалось: ${partFile.length()} из $totalBytes")
                }
            }

            // A file that fails validation is deleted so the next attempt starts clean rather than
            // resuming bad data.
            val fileError = UpdateChecker.validateApkFile(context, partFile, expected, true)
            if (fileError != null) {
                partFile.delete()
                throw RuntimeException("битая загрузка: $fileError")
            }

            // Rename .part to target file
            if (apkFile.exists()) apkFile.delete()
            // Renaming can fail, for example across filesystems, so the file is copied and the
            // partial file is removed instead.
            if (!partFile.renameTo(apkFile)) {
                partFile.copyTo(apkFile)
                partFile.delete()
            }

            withContext(Dispatchers.Main) {
                onProgress(100, 0L)
                onSuccess(apkFile)
            }
            return
        } catch (e: Exception) {
            lastError = e
            Log.w("UpdateChecker", "downloadWithProgress попытка $attempt: ${e.message}")
            // The wait grows by 1.5 s per attempt (1.5, 3, 4.5, 6 s) and also runs after the final
            // attempt.
            delay(attempt * 1500L)
            // Remembering the URL lets the next attempt keep the partial file only if it uses the
            // same URL.
            previousUrl = attemptUrl
        }
    }

    Log.e("UpdateChecker", "downloadWithProgress failed", lastError)
    withContext(Dispatchers.Main) {
        // Reaching this line means every attempt threw, so lastError is set.
        onError(lastError!!)
    }
}
