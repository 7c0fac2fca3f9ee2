/*
 * Runs the task at its index with an emitter bound to that index, and decrements the shared
 * counter in finally so a failed task still counts toward closing the buffer.
 */
package unnamed

import java.util.concurrent.atomic.AtomicInteger

internal class ParallelTaskRunner<T>(
    private val tasks: Array<out Invoker<T>>,
    private val index: Int,
    private val remaining: AtomicInteger,
    private val channel: ChannelBuffer<Element<T>>
) {
    suspend fun run() {
            try {
                tasks[index].invoke(ChannelEmitter(channel, index))
            } finally {
                // the last finished task closes the channel
                if (remaining.decrementAndGet() == 0) {
                    channel.close(null)
                }
            }
        }
}
