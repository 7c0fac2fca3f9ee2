/*
 * A y20 task created with a target time; when run, it hands its a30 target to the handler's B
 * method.
 */
package unnamed;

public final class DelayedTaskRunnable extends y20 {
    public final a30 target;
    public final cl handler;

    public DelayedTaskRunnable(a30 target, long targetTime, cl handler) {
        super(targetTime);
        this.target = target;
        this.handler = handler;
    }

    @Override
    public final void run() {
        handler.B(target);
    }

    @Override
    public final String toString() {
        // Appends the handler's string form to the y20 description.
        return super.toString() + handler;
    }
}
