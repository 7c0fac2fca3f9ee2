/*
 * A single Function1 whose behaviour is fixed by the functionId given at construction. Each id
 * casts the bound receiver held by BoundReference to a different type and passes the argument to
 * it. Ids 0 to 3 return Unit, and any other id returns whatever the receiver's handle call yields.
 * The creator must pair each id with a receiver and argument of the matching types, or the casts
 * throw ClassCastException.
 */
package unnamed;

import io.github.g00fy2.quickie.QRScannerActivity;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public final class CallbackAdapter extends BoundReference implements Function1 {

    public final int functionId;

    public CallbackAdapter(int arity, Object boundReceiver, Class owner, String name, String signature, int flags, int extraFlags, int functionId) {
        super(arity, boundReceiver, owner, name, signature, flags, extraFlags);
        this.functionId = functionId;
    }

    @Override
    public final Object invoke(Object value) {
        int functionId = this.functionId;
        Unit unit = Unit.INSTANCE;
        // The id decides both what the receiver must be and what the argument must be.
        switch (functionId) {
            case 0:
                Set set = (Set) value;
                // Calling getClass on the argument works as a null check: a null set throws
                // NullPointerException before the lock is taken.
                set.getClass();
                GuardedRegistry registry = (GuardedRegistry) this.receiver;
                ReentrantLock reentrantLock = registry.lock;
                reentrantLock.lock();
                // The values are copied while the lock is held, so the loop below reads a snapshot
                // without the lock and is not affected by later changes to the map.
                Iterable snapshot;
                try {
                    snapshot = CollectionsKt.toList(registry.entries.values());
                } finally {
                    reentrantLock.unlock();
                }
                Iterator iterator = snapshot.iterator();
                if (iterator.hasNext()) {
                    ((RegistryEntry) iterator.next()).getClass();
                    // any registered entry ends in a NullPointerException
                    throw null;
                }
                return unit;
            case 1:
                ((ErrorReceiver) this.receiver).onError((Throwable) value);
                return unit;
            case 2:
                String text = (String) value;
                // The text and, in the next case, the error are null-checked the same way before
                // they reach the scanner activity.
                text.getClass();
                QRScannerActivity scannerActivity = (QRScannerActivity) this.receiver;
                scannerActivity.j(text);
                return unit;
            case 3:
                Throwable error = (Throwable) value;
                error.getClass();
                QRScannerActivity scanner = (QRScannerActivity) this.receiver;
                scanner.i(error);
                return unit;
            // Every id other than 0 to 3 ends here and hands the argument to the receiver as a
            // Continuation.
            default:
                return ((SuspendHandler) this.receiver).handle((Continuation) value);
        }
    }
}
