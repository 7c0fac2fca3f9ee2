package unnamed

import android.content.Context
import android.widget.Toast
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Tells the user on the main thread that the download of update [version] failed, and why. */
class DownloadFailureNotifier(
    private val context: Context,
    private val error: Exception,
    private val version: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        Toast.makeText(context, "Не удалось скачать обновление $version: ${error.message}", Toast.LENGTH_LONG).show()
        return Unit
    }
}
