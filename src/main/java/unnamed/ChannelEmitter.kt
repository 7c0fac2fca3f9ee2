/*
 * Sends each emitted value, tagged with this emitter's index, into the shared buffer, then yields.
 */
package unnamed

import kotlinx.coroutines.yield

internal class ChannelEmitter<T>(
    private val channel: ChannelBuffer<Element<T>>,
    private val index: Int
) : ChannelFlow<T> {
    override suspend fun emit(value: T) {
        channel.send(Element(index, value))
        yield()
    }
}
