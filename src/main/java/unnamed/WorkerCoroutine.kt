/*
 * Picks a CoroutineWorker call by mode: 0 gives foreground info, otherwise doWork.
 */
package unnamed

import androidx.work.CoroutineWorker

suspend fun runWorkerCoroutine(worker: CoroutineWorker, mode: Int): Any? {
    return when (mode) {
        0 -> worker.getForegroundInfo()
        else -> worker.doWork()
    }
}
