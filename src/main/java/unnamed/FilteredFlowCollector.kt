/*
 * A FlowCollector whose behaviour is chosen by the constructor used and stored in four untyped
 * fields that mean different things per mode. In mode 0 the incoming value is ignored: the
 * callback is run against the database through performSuspending, and that result is emitted
 * downstream. In mode 1 each value is passed to downstream.emit inside the given context through
 * withContextUndispatched, using thread context elements computed once at construction.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.CoroutineContext

internal class FilteredFlowCollector : FlowCollector<Any?> {

    private val mode: Int
    private val target: Any
    private val source: Any?
    private val action: Any

    // Runs the callback against the database for every incoming value and forwards its result
    constructor(
        downstream: FlowCollector<Any?>,
        database: Database,
        callback: ProgressCallback,
    ) {
        mode = 0
        target = downstream
        source = database
        action = callback
    }

    // Forwards values downstream inside the given context without dispatching
    constructor(downstream: FlowCollector<Any?>, context: CoroutineContext) {
        mode = 1
        target = context
        source = threadContextElements(context)
        val emitValue: suspend (Any?) -> Unit = { value -> downstream.emit(value) }
        action = emitValue
    }

    /**
     * Each cast holds only because the mode matches what that constructor stored in the fields.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        when (mode) {
            0 -> {
                val result = performSuspending(source as Database, true, action as ProgressCallback)
                (target as FlowCollector<Any?>).emit(result)
            }
            else -> withContextUndispatched(
                target as CoroutineContext,
                value,
                source,
                action as suspend (Any?) -> Unit,
            )
        }
    }
}
