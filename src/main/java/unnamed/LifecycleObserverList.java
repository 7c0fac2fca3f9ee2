/*
 * Pairs a Lifecycle with a list of observers that starts empty and can be changed directly.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;

public final class LifecycleObserverList {
    public final Lifecycle lifecycle;
    public final ArrayList observers;

    public LifecycleObserverList(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
        this.observers = new ArrayList();
    }
}
