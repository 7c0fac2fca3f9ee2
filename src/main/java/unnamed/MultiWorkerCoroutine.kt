/*
 * Merges values from n concurrently launched workers into one array that keeps the latest value
 * per slot, read from a shared channel of capacity n. Each outer round suspends for one element,
 * then takes whatever is already queued without suspending. Once every slot holds a value, each
 * round passes a copy of the array to the collector. The loop ends when receiving fails, for
 * example once the channel is closed.
 */
package unnamed

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

private suspend fun CoroutineScope.multiWorkerCoroutine(
    getters: Array<out Invoker>,
    config: Config,
    rTransformer: DistinctFlowCollector,
    buffer: ResultCollector
) {
    val n = getters.size
    if (n == 0) return
    val slotUpdates = arrayOfNulls<Any?>(n)
    slotUpdates.fill(Symbols.UNINITIALIZED, 0, n)
    val internal = Channel<Element>(n)
    val remaining = AtomicInteger(n)
    repeat(n) { slot ->
        launch {
            ParallelTaskRunner(getters, slot, remaining, internal).run()
        }
    }
    val lastEpochs = ByteArray(n)
    var epoch: Byte = 0
    var emptySlots = n
    while (true) {
        // The epoch is a Byte, so it wraps after 256 rounds. It only needs to differ from the mark
        // left in the previous round.
        epoch = (epoch + 1).toByte()
        var pending: Element = internal.receiveCatching().getOrNull() ?: break
        while (true) {
            val idx = pending.index
            val previous = slotUpdates[idx]
            slotUpdates[idx] = pending.value
            // Delivery waits until no slot still holds the uninitialized marker, so every worker
            // must have produced at least once.
            if (previous === Symbols.UNINITIALIZED) emptySlots--
            // a second value from the same slot in one round ends the batch
            if (lastEpochs[idx] == epoch) break
            lastEpochs[idx] = epoch
            pending = internal.tryReceive().getOrNull() ?: break
        }
        if (emptySlots == 0) {
            val delivered = arrayOfNulls<LatestValue>(config.parsers.size)
            @Suppress("UNCHECKED_CAST")
            (slotUpdates as Array<LatestValue?>).copyInto(delivered)
            rTransformer.collect(buffer, delivered)
        }
    }
}
