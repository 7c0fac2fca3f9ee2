package unnamed;

import android.content.Context;

/**
 * Start-up work run on its own thread: kind 3 (the only one used) sends the stored crash reports.
 */
public final class BackgroundTask implements Runnable {
    public final Context context;
    public final int kind;

    public BackgroundTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void run() {
        CrashReporter.sendPendingCrashes(this.context);
    }
}
