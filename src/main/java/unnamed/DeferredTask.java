package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.List;

/**
 * Work handed to its own thread; kind 6 (the only one the app uses) sends a batch of probes. A
 * failed send is logged and the batch dropped.
 */
public final class DeferredTask implements Runnable {
    public final int kind;
    public final Context context;
    public final List batch;

    public DeferredTask(int kind, Context context, List batch) {
        this.kind = kind;
        this.context = context;
        this.batch = batch;
    }

    @Override
    public void run() {
        try {
            Telemetry.sendProbes(context, batch);
        } catch (Throwable e) {
            Log.w("FastConnect", "[Telemetry] send failed: " + e.getMessage());
        }
    }
}
