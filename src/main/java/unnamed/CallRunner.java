/*
 * Runnable that resumes a stored SuspendFunction when run, choosing the branch by the kind code
 * fixed at construction.
 */
package unnamed;

public final class CallRunner implements Runnable {

    public final int kind;

    public final SuspendFunction target;

    public CallRunner(SuspendFunction function, int kind) {
        this.kind = kind;

        this.target = function;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        SuspendFunction function = this.target;
        switch (kind) {
            case 0:
                function.resume();
                return;
            case 1:
                // Only kind 1 tolerates a null target and then returns without resuming; kind 0
                // and every other kind call resume directly and fail on null.
                if (function != null) {
                    function.resume();
                    return;
                }
                return;
            default:
                function.resume();
                return;
        }
    }
}
