package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes on the keys whose values changed since the previous emission; the first emission passes on all keys.
 */
class ChangedKeysFlow(private val holder: Ref.ObjectRef<IntArray?>, private val collector: FlowCollector<Set<String>>, private val keys: Array<out String>, private val indices: IntArray) : FlowCollector<IntArray> {

    /**
     * Each key's entry at its index is compared with the previous array. When nothing changed,
     * nothing is emitted. The new array always becomes the baseline, including on the first
     * emission.
     */
    suspend fun emitChanged(worksImage: IntArray) {
        val live = holder.element
        if (live == null) {
            collector.emit(keys.toSet())
        } else {
            val bit = ArrayList<String>()
            for ((launch, doneTag) in keys.withIndex()) {
                val labelId = checkNotNull(holder.element)
                val idDump = indices[launch]
                if (labelId[idDump] != worksImage[idDump]) bit.add(doneTag)
            }
            if (bit.isNotEmpty()) {
                collector.emit(bit.toSet())
            }
        }

        holder.element = worksImage
    }

    override suspend fun emit(v: IntArray) {
        emitChanged(v)
    }
}
