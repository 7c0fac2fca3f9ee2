/*
 * Task ordered by a nanosecond time inside a DelayedQueue heap. _heap holds the owning queue or,
 * once the task is disposed, the disposed marker; after that, queueing returns 2 and setHeap
 * fails. tryAddToQueue and dispose both lock the task before the queue, which keeps a single lock
 * order.
 */
package unnamed;

public abstract class DelayedTask implements Runnable, Comparable, Disposable {
    private volatile Object _heap;
    public long nanoTime;
    /**
     * Position in the queue's heap, -1 until placed; dispose passes it to removeAt.
     */
    public int heapIndex;

    public DelayedTask(long nanoTime) {
        this.nanoTime = nanoTime;
        this.heapIndex = -1;
    }

    /**
     * Returns 0 when queued, 1 when the dispatcher's completed flag is 1, and 2 when this task is
     * already disposed.
     */
    public final int tryAddToQueue(long now, DelayedQueue delayedQueue, LoopDispatcher loopDispatcher) {
        synchronized (this) {
            if (this._heap == LoopSymbols.disposed) {
                return 2;
            }
            synchronized (delayedQueue) {
                DelayedTask[] tasks = delayedQueue.items;
                DelayedTask delayedTask = tasks != null ? tasks[0] : null;
                if (LoopDispatcher.completedUpdater.get(loopDispatcher) == 1) {
                    return 1;
                }
                if (delayedTask == null) {
                    delayedQueue.timeNow = now;
                } else {
                    long headTime = delayedTask.nanoTime;
                    // Differences are checked against zero instead of comparing values directly,
                    // so this still works if nano times wrap around. This picks the earlier of the
                    // head's time and now.
                    long currentTime = headTime - now < 0 ? headTime : now;
                    // timeNow only moves forward. With timeNow 100, head 90 and now 120, the
                    // earlier time is 90, so timeNow stays 100.
                    if (currentTime - delayedQueue.timeNow > 0) {
                        delayedQueue.timeNow = currentTime;
                    }
                }
                long taskTime = this.nanoTime;
                long timeNow = delayedQueue.timeNow;
                // A task due before the queue's clock is moved up to it: nanoTime 80 with timeNow
                // 100 becomes 100.
                if (taskTime - timeNow < 0) {
                    this.nanoTime = timeNow;
                }
                delayedQueue.add(this);
                return 0;
            }
        }
    }

    public final void setHeap(DelayedQueue delayedQueue) {
        if (this._heap == LoopSymbols.disposed) {
            CoroutineErrors.fail("Failed requirement.");
        } else {
            this._heap = delayedQueue;
        }
    }

    @Override // java.lang.Comparable
    public final int compareTo(Object other) {
        DelayedTask task = (DelayedTask) other;
        // Using the sign of the difference orders times consistently with the wraparound checks in
        // tryAddToQueue.
        long difference = this.nanoTime - task.nanoTime;
        if (difference > 0) {
            return 1;
        }
        return difference < 0 ? -1 : 0;
    }

    @Override
    public final void dispose() {
        synchronized (this) {
            Object heap = this._heap;
            Marker marker = LoopSymbols.disposed;
            if (heap == marker) {
                return;
            }
            DelayedQueue delayedQueue = heap instanceof DelayedQueue ? (DelayedQueue) heap : null;
            if (delayedQueue != null) {
                synchronized (delayedQueue) {
                    Object current = this._heap;
                    // _heap is read again under the queue lock, and removal happens only if it is
                    // a SyncHeap.
                    if ((current instanceof SyncHeap ? (SyncHeap) current : null) != null) {
                        delayedQueue.removeAt(this.heapIndex);
                    }
                }
            }
            // The marker is set even when no queue held the task, so a second dispose returns
            // early.
            this._heap = marker;
        }
    }

    @Override
    public String toString() {
        return "Delayed[nanos=" + this.nanoTime + ']';
    }
}
