/*
 * The holder keeps the last array across emissions, and each key is compared at its slot from
 * indices. So keys and indices need equal length, and each slot must lie within both arrays.
 */
package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes on the keys whose values changed since the previous emission; the first emission passes on all keys.
 */
class ChangedKeysFlow(private val holder: Ref.ObjectRef<IntArray?>, private val collector: FlowCollector<Set<String>>, private val keys: Array<out String>, private val indices: IntArray) : FlowCollector<IntArray> {

    suspend fun emitChanged(values: IntArray) {
        val previous = holder.element
        if (previous == null) {
            collector.emit(keys.toSet())
        } else {
            val changed = ArrayList<String>()
            for ((index, key) in keys.withIndex()) {
                // Example: keys a and b with indices 0 and 2, previous [1,5,7] and new [1,5,9],
                // emit only {b}. If no slot differs, nothing is emitted.
                val last = checkNotNull(holder.element)
                val slot = indices[index]
                if (last[slot] != values[slot]) changed.add(key)
            }
            if (changed.isNotEmpty()) {
                collector.emit(changed.toSet())
            }
        }

        // The array is stored even when nothing changed, so the next comparison is made against
        // this one.
        holder.element = values
    }

    override suspend fun emit(value: IntArray) {
        emitChanged(value)
    }
}
