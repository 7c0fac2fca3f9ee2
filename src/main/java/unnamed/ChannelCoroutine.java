/*
 * Runs a coroutine that owns a channel buffer and forwards sending, receiving, iteration and
 * closing to it. Normal completion closes the buffer without a cause. Cancellation closes it with
 * the cause, and if the buffer was already closed and the cause was not handled, the cause goes to
 * the context's uncaught exception handler. registerCloseHandler keeps one handler in the buffer's
 * close-handler slot through an atomic field updater. Marker objects in that slot show whether the
 * buffer has closed and whether a handler already ran.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class ChannelCoroutine extends CoroutineBase implements SessionRef, Buffer2 {

    public final ChannelBuffer buffer;

    public ChannelCoroutine(ExecContext execContext, ChannelBuffer channelBuffer) {
        super(execContext, true);
        this.buffer = channelBuffer;
    }

    @Override
    public final void onCancelled(Throwable cause, boolean handled) {
        // closeOrCancel returns false when the buffer was already closed, so an unhandled cause
        // would otherwise be lost.
        if (!this.buffer.closeOrCancel(cause, false) && !handled) {
            ExceptionHandlers.handleUncaught(this.context, cause);
        }
    }

    @Override
    public final void onCompleted(Object value) {
        this.buffer.closeNormally(null);
    }

    @Override
    public final Object send(Resumable continuation, Object element) {
        return this.buffer.send(continuation, element);
    }

    public final boolean tryCompleteExceptionally(Throwable cause) {
        return this.buffer.closeOrCancel(cause, false);
    }

    public final void registerCloseHandler(ResumeWithUnit handler) {
        ChannelBuffer channelBuffer = this.buffer;
        AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = ChannelBuffer.CLOSE_HANDLER;
        // First try to claim the empty slot; a failed swap is retried only while the slot still
        // reads null, so the code moves on once another value is present.
        do {
            if (atomicReferenceFieldUpdater.compareAndSet(channelBuffer, null, handler)) {
                return;
            }
        } while (atomicReferenceFieldUpdater.get(channelBuffer) == null);
        Object state;
        // Already closed: the handler runs at once unless another one got there first.
        while (true) {
            state = atomicReferenceFieldUpdater.get(channelBuffer);
            Dispatcher closedMarker = ChannelMarkers.CLOSED_MARKER;
            // Any other value is the invoked marker or a waiting handler, both dealt with after
            // the loop.
            if (state != closedMarker) {
                break;
            }
            Dispatcher invokedMarker = ChannelMarkers.INVOKED_MARKER;
            do {
                // Swapping the closed marker for the invoked marker before the call means at most
                // one caller runs a handler with the close cause.
                if (atomicReferenceFieldUpdater.compareAndSet(channelBuffer, closedMarker, invokedMarker)) {
                    handler.invoke(channelBuffer.closeCause());
                    return;
                }
            } while (atomicReferenceFieldUpdater.get(channelBuffer) == closedMarker);
        }
        // The invoked marker means a handler already ran after close, so this registration fails.
        if (state == ChannelMarkers.INVOKED_MARKER) {
            CoroutineErrors.fail("Another handler was already registered and successfully invoked");
            return;
        }
        // Otherwise the slot holds a handler still waiting for close, and its value goes into the
        // failure message.
        ErrorHandler.failWithValue(state, "Another handler is already registered: ");
    }

    @Override
    public final Object completeWith(Object element) {
        return this.buffer.trySend(element);
    }

    @Override
    public final void cancel(CancellationException cancellationException) {
        // Cancelling an already cancelled coroutine does nothing.
        if (isCancelled()) {
            return;
        }
        // A null exception is replaced by a default one carrying this coroutine's cancellation
        // message.
        if (cancellationException == null) {
            cancellationException = new JobCancelledException(cancellationMessage(), null, this);
        }
        cancelInternal(cancellationException);
    }

    @Override
    public final Object getValue() {
        return this.buffer.tryReceive();
    }

    @Override
    public final Object awaitSelect(MultiWorkerCoroutine multiWorkerCoroutine) {
        return ChannelBuffer.receive(this.buffer, multiWorkerCoroutine);
    }

    @Override
    public final BufferIterator iterator() {
        ChannelBuffer channelBuffer = this.buffer;
        return new BufferIterator(channelBuffer);
    }

    @Override
    public final void cancelInternal(CancellationException cancellationException) {
        // The buffer is closed with the cancellation first, passing true where the other close
        // paths pass false; only then is the coroutine itself cancelled.
        this.buffer.closeOrCancel(cancellationException, true);
        cancelCoroutine(cancellationException);
    }
}
