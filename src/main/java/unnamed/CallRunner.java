package unnamed;

/**
 * Resumes the suspend function on run; only kind 1 tolerates a null target, the other kinds throw
 * on null.
 */
public final class CallRunner implements Runnable {

    public final int kind;

    public final SuspendFunction target;

    public CallRunner(SuspendFunction function, int i) {
        this.kind = i;

        this.target = function;
    }

    @Override
    public final void run() {
        int i = this.kind;
        SuspendFunction function = this.target;
        switch (i) {
            case 0:
                function.resume();
                return;
            case 1:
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
