/*
 * Cancels a request registered with a Scheduler: it asks the scheduler to drop it unless already
 * marked removed, then, if the queue is handling this request with type -1, clears the queue's
 * active slots, notifies a handler or the delegate's fallback, and sets the state to idle.
 */
package unnamed;

public abstract class CancellableRequest {

    public void onActiveChanged(boolean nowActive) {
    }

    /**
     * Cancels this request.
     */
    public final void cancel() {
        Scheduler scheduler = this.dispatcher;
        if (scheduler != null) {
            if (!this.removed) {
                scheduler.remove(this, null);
            }
            RequestQueue queue = scheduler.queue;
            SchedulerDelegate delegate = scheduler.delegate;
            // Only the request the queue is currently handling resets the queue.
            if (equals(queue.activeInput) && -1 == queue.activeType) {
                // A stored pending handler wins; only when none is stored is one looked up for
                // type -1, and if that is also null the fallback action runs instead of
                // onCancelled.
                RequestHandler handler = queue.pendingHandler;
                if (handler == null) {
                    handler = queue.findHandler(-1);
                }
                queue.pendingHandler = null;
                queue.activeType = 0;
                queue.activeInput = null;
                if (handler == null) {
                    ((FallbackAction) delegate.target).action.run();
                } else {
                    handler.callback.onCancelled();
                }
                queue.state.update(null, RequestState.IDLE);
            }
            this.removed = false;
        } else {
            CoroutineErrors.logError("This input is not added to any dispatcher.");
        }
    }

    public boolean removed;

    public Scheduler dispatcher;
}
