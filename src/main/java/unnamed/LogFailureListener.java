package unnamed;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

import java.util.NoSuchElementException;

/**
 * Logs a failed task, such as the messaging token fetch (kind 7, the only one used).
 */
public final class LogFailureListener implements OnFailureListener {
    public final int kind;

    public LogFailureListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onFailure(Exception e) {
        Log.w("FastConnect", "[FCM] token fetch failed: " + e.getMessage());
    }

    /** Thrown when the largest element of an empty collection is asked for. */
    public static void emptyCollection() {
        throw new NoSuchElementException();
    }
}
