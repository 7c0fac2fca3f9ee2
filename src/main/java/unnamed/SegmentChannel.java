/*
 * Walks a linked chain of segments to the first segment that is not removed and whose id is at
 * least the target, adding new segments with a lock-free compare-and-set when the chain ends. The
 * CLOSED marker in a next link stops the walk and is returned in place of a segment.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class SegmentChannel {

    public static final Dispatcher CLOSED = new Dispatcher("CLOSED", 3);

    public static final Object findSegment(ListSegment segment, long targetId, SuspendFunction2 factory) {
        while (true) {
            // Removed segments are skipped even if their id is high enough.
            if (segment.id >= targetId && !segment.isRemoved()) {
                return segment;
            }
            AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = LinkedNode.nextUpdater;
            Object obj = atomicReferenceFieldUpdater.get(segment);
            Dispatcher dispatcher = CLOSED;
            if (obj == dispatcher) {
                return dispatcher;
            }
            ListSegment next = (ListSegment) obj;
            if (next == null) {
                // The factory makes the next segment with id one above the current one and
                // receives the current segment as well.
                next = (ListSegment) factory.invoke(Long.valueOf(segment.id + 1), segment);
                boolean linked = false;
                do {
                    if (atomicReferenceFieldUpdater.compareAndSet(segment, (Object) null, next)) {
                        // If the segment was removed while the new one was being linked, remove is
                        // called again so that the removal takes the new next link into account.
                        if (segment.isRemoved()) {
                            segment.remove();
                        }
                        linked = true;
                        break;
                    }
                } while (atomicReferenceFieldUpdater.get(segment) == null);
                // another node was linked meanwhile; read it again
                if (!linked) {
                    continue;
                }
            }
            segment = next;
        }
    }
}
