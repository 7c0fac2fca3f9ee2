package unnamed

import kotlinx.coroutines.flow.FlowCollector

internal class Combiner {

    // Emits the first value that differs from the empty state, or the empty state itself
    suspend fun collect(
        publisher: FlowCollector<StateValue>,
        actual: Array<StateValue>,
    ) {
        // Equality, not identity, decides the match; an empty array yields EMPTY_STATE.
        val filtered = actual.firstOrNull { it != EMPTY_STATE }
        publisher.emit(filtered ?: EMPTY_STATE)
    }
}
