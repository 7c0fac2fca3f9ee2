/*
 * Ties a LifecycleJob to a Lifecycle. start registers this object as an observer, and onDestroy
 * then finishes the job with a null result. stopObserving unregisters it. awaitDestroy suspends on
 * the lifecycle through LifecycleWaiter.
 */
package unnamed;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import kotlin.coroutines.Continuation;

public final class LifecycleContinuation implements ObserverDelegate, DefaultLifecycleObserver {

    public final Lifecycle lifecycle;
    public final LifecycleJob continuation;

    public LifecycleContinuation(Lifecycle lifecycle, LifecycleJob job) {
        this.lifecycle = lifecycle;
        this.continuation = job;
    }

    @Override
    public final Object awaitDestroy(Continuation cont) {
        Object result = LifecycleWaiter.await(this.lifecycle, cont);
        // COROUTINE_SUSPENDED is passed back unchanged so that the caller suspends; any other
        // result is replaced by Unit.
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }

    @Override
    public final void stopObserving() {
        this.lifecycle.removeObserver(this);
    }

    @Override
    public final void onDestroy(LifecycleOwner lifecycleOwner) {
        // The job completes when the owner is destroyed, and only if start was called before,
        // because that call registers the observer.
        this.continuation.finish((Object) null);
    }

    @Override
    public final void start() {
        this.lifecycle.addObserver(this);
    }
}
