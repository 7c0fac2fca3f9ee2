/*
 * A runnable keyed by mode: in mode 0, run reads a static field of
 * AlarmManagerSchedulerBroadcastReceiver, which initializes that class if needed; any other mode
 * returns at once.
 */
package unnamed;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;

public final class ModeRunnable implements Runnable {

    public final int mode;

    public ModeRunnable(int i) {
        this.mode = i;
    }

    private final void onStart() {
    }

    private final void onStop() {
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                int i = AlarmManagerSchedulerBroadcastReceiver.a;
                return;
            default:
                return;
        }
    }

    /**
     * This form always uses mode 2.
     */
    public ModeRunnable(RunnableOwner owner) {
        this.mode = 2;
    }
}
