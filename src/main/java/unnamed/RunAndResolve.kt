package unnamed

import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext

/** Runs the worker on its own context and records the outcome in a single transaction. */
internal suspend fun WorkerWrapper.runAndResolve(): Boolean {
    // Stop requests map to a reset with their reason, while cancellation and any other error both
    // map to failure.
    val resolution: WorkerResolution = try {
        withContext(workerContext) { runWorker() }
    } catch (e: WorkerStoppedException) {
        ResetResolution(e.reason)
    } catch (e: CancellationException) {
        FailedResolution()
    } catch (e: Throwable) {
        Logger.get().error(WORKER_WRAPPER_TAG, "Unexpected error in WorkerWrapper", e)
        FailedResolution()
    }
    // The resolution is recorded inside one database transaction, so its writes apply together or
    // not at all.
    return workDatabase.runInTransaction(Callable { resolve(resolution) })
}
