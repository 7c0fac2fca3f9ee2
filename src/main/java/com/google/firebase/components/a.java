package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.inject.Provider;

import java.util.Map;

/**
 * Deferred task whose behaviour is picked by A. C is the first argument and B the second, so the
 * constructor's argument order must match what each case casts.
 */
public final class a implements Runnable {
    public final int A;
    public final Object C;
    public final Object B;

    public a(int i, Object obj, Object obj2) {
        this.A = i;
        this.C = obj;
        this.B = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.A;
        Object obj = this.B;
        Object obj2 = this.C;
        // The kind code selects which deferred task this runnable performs
        switch (i) {
            case 0:
                ComponentRuntime.b((OptionalProvider) obj2, (Provider) obj);
                return;
            case 1:
                ComponentRuntime.d((LazySet) obj2, (Provider) obj);
                return;
            // Every code other than 0 and 1 falls through to event delivery, so an unknown code
            // will fail the casts here.
            default:
                EventBus.a((Map.Entry) obj2, (Event) obj);
                return;
        }
    }
}
