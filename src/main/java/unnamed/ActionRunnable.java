/*
 * Runs one session action on whatever thread executes it. Action 0 stops the session and 1 closes
 * it. Any other value cancels the session's timer and, when nothing is pending, also cancels the
 * session's load request.
 */
package unnamed;

public final class ActionRunnable implements Runnable {
    public final int action;

    public final Session session;

    public ActionRunnable(Session session, int action) {
        this.action = action;
        this.session = session;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int action = this.action;
        Session session = this.session;
        switch (action) {
            case 0:
                session.stop();
                return;
            case 1:
                session.close();
                return;
            default:
                // The timer is cancelled even when a pending value makes the request stay
                // untouched.
                Ticker ticker = session.timer;
                if (ticker != null) {
                    ticker.cancel();
                }
                if (session.pending == null) {
                    LoadRequest loadRequest = session.request;
                    loadRequest.cancelled = true;
                    ListenableResult listenableResult = loadRequest.result;
                    if (listenableResult != null) {
                        // Callback, result and listener are cleared only if cancel(true) succeeds.
                        // A future that is already done or cancelled keeps them, while the request
                        // stays marked cancelled.
                        if (listenableResult.future.cancel(true)) {
                            loadRequest.callback = null;
                            loadRequest.result = null;
                            loadRequest.listener = null;
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
