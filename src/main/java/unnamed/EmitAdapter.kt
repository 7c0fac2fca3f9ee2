@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException

// kind 0 — пропускает дальше только значения ErrorInfo;
// иначе — сохраняет первое значение в payload и прерывает сбор потока.
class EmitAdapter(
    val kind: Int,
    val payload: Any?,
) : FlowCollector<Any?> {
    /**
     * Only kind 0 forwards values downstream; any other kind captures a value and stops the flow.
     */
    override suspend fun emit(value: Any?) {
        if (kind == 0) {
            if (value is ErrorInfo) (payload as FlowCollector<Any?>).emit(value)
        } else {
            (payload as Ref.ObjectRef<Any?>).element = value
            // Keeps only the first value. Passing this as owner lets the matching collector
            // recognise and swallow the abort.
            throw AbortFlowException(this)
        }
    }
}
