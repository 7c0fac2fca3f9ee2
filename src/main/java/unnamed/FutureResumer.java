/*
 * Runnable that takes a ServiceBinder future's outcome and passes it to a PendingContinuation: the
 * value on success, a FailureResult wrapping the cause on ExecutionException, and a cancel with a
 * null cause when the future was cancelled. Kind 0 waits in its own loop that keeps retrying after
 * interrupts; every other kind delegates the wait to FutureUtils.getUninterruptibly.
 */
package unnamed;

import java.util.concurrent.ExecutionException;

public final class FutureResumer implements Runnable {

    public final int kind;

    public final ServiceBinder future;

    public final PendingContinuation continuation;

    public FutureResumer(ServiceBinder future, PendingContinuation continuation, int kind) {
        this.kind = kind;

        this.future = future;
        this.continuation = continuation;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        ServiceBinder future = this.future;
        PendingContinuation continuation = this.continuation;
        switch(kind) {
            case 0:
                // Cancellation is checked before get, so a cancelled future cancels the
                // continuation rather than being read.
                if (!future.isCancelled()) {
                    boolean interrupted = false;
                    Object value;
                    // Wait for the result without giving up on interrupts, restoring the flag afterwards
                    while (true) {
                        try {
                            value = future.get();
                            break;
                        } catch (InterruptedException e) {
                            // The interrupt is only remembered and the loop calls get again, so
                            // the wait ends only with a value or an exception.
                            interrupted = true;
                        } catch (ExecutionException e) {
                            // The interrupt flag is restored on every exit from the loop, so code
                            // after run still sees that an interrupt happened.
                            if (interrupted) {
                                Thread.currentThread().interrupt();
                            }
                            // The continuation receives the underlying cause, not the
                            // ExecutionException wrapper; getClass makes a null cause fail with
                            // NullPointerException.
                            Throwable cause = e.getCause();
                            cause.getClass();
                            continuation.resumeWith(new FailureResult(cause));
                            return;
                        } catch (Throwable error) {
                            if (interrupted) {
                                Thread.currentThread().interrupt();
                            }
                            // Errors other than ExecutionException leave run without resuming the
                            // continuation.
                            throw error;
                        }
                    }
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                    continuation.resumeWith(value);
                    return;
                }
                continuation.cancel((Throwable) null);
                return;
            default:
                if (!future.isCancelled()) {
                    try {
                        // Same outcomes as kind 0, except that only ExecutionException is turned
                        // into a FailureResult; anything else thrown by the wait propagates.
                        continuation.resumeWith(FutureUtils.getUninterruptibly(future));
                    } catch (ExecutionException e) {
                        Throwable cause = e.getCause();
                        cause.getClass();
                        continuation.resumeWith(new FailureResult(cause));
                    }
                } else {
                    continuation.cancel((Throwable) null);
                }
                return;
        }
    }
}
