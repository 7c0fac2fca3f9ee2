package unnamed

import kotlin.math.min
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

/** Logs the failure, waits with a linearly growing, capped delay and asks for another attempt. */
internal val retryUnfinishedWorkCheck: suspend FlowCollector<*>.(Throwable, Long) -> Boolean =
    { error, attempt ->
        Logger.get().error(WorkConstants.TAG, "Cannot check for unfinished work", error)
        delay(min(attempt * 30000L, WorkConstants.MAX_RETRY_DELAY_MS))
        true
    }
