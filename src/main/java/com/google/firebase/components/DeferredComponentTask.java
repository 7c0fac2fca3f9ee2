package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.inject.Provider;

import java.util.Map;

/**
 * Deferred task picked by kind; target is the first argument and payload the second, so the
 * constructor's argument order must match what each case casts.
 */
public final class DeferredComponentTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    public DeferredComponentTask(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The kind code selects which deferred task this runnable performs
        switch (kind) {
            case 0:
                ComponentRuntime.b((OptionalProvider) target, (Provider) payload);
                return;
            case 1:
                ComponentRuntime.d((LazySet) target, (Provider) payload);
                return;
            // Every code other than 0 and 1 falls through to event delivery, so an unknown code
            // will fail the casts here.
            default:
                EventBus.a((Map.Entry) target, (Event) payload);
                return;
        }
    }
}
