/*
 * A lifecycle observer whose behaviour is chosen by kind. Kind 0 cancels pending input events on
 * the activity's decor view when the activity stops. Every other kind passes the event on to
 * ActivityLifecycleHooks together with the activity.
 */
package unnamed;

import android.view.View;
import android.view.Window;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class InputCancelObserver implements LifecycleEventObserver {

    public final int kind;
    public final androidx.fragment.app.t activity;

    public InputCancelObserver(androidx.fragment.app.t activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // androidx.lifecycle.LifecycleEventObserver
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        switch (this.kind) {
            case 0:
                // The owner and the event are null-checked through getClass before they are used.
                source.getClass();
                event.getClass();
                // Only ON_STOP does anything; all other events return at once.
                if (event != Lifecycle.Event.ON_STOP) {
                    return;
                }
                Window window = this.activity.getWindow();
                if (window != null) {
                    // peekDecorView returns null when no decor view exists yet and does not create
                    // one, so if there is no window or no decor view, nothing is cancelled.
                    View peekDecorView = window.peekDecorView();
                    if (peekDecorView != null) {
                        peekDecorView.cancelPendingInputEvents();
                        return;
                    }
                    return;
                }
                return;
            default:
                ActivityLifecycleHooks.handleStateChange(this.activity, source, event);
                return;
        }
    }
}
