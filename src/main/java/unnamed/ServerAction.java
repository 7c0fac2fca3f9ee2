package unnamed;

import kotlin.jvm.functions.Function0;

/**
 * Work the TV server list runs later on its main thread. Kind 3 is the clock's tick: it runs the
 * task that {@link ClockUpdater} hands it, which draws the clock and posts the next tick.
 */
public final class ServerAction implements Runnable {
    public final int kind;
    public final Object target;
    public Function0 task;

    public ServerAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (task != null) {
            task.invoke();
        }
    }
}
