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
    public final Object invoke(Object obj) {
        // The functionId chosen at construction selects which receiver type and callback this
        // adapter forwards to.
        int i = this.functionId;
        Unit unit = Unit.INSTANCE;
        switch (i) {
            case 0:
                // The getClass calls throughout this switch act as null checks and throw on a null
                // argument.
                Set set = (Set) obj;
                set.getClass();
                GuardedRegistry registry = (GuardedRegistry) this.receiver;
                ReentrantLock reentrantLock = registry.lock;
                // Entries are copied under the lock so that iteration happens without holding it.
                reentrantLock.lock();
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
                ((ErrorReceiver) this.receiver).onError((Throwable) obj);
                return unit;
            case 2:
                String str = (String) obj;
                str.getClass();
                QRScannerActivity qRScannerActivity = (QRScannerActivity) this.receiver;
                int i2 = QRScannerActivity.W;
                qRScannerActivity.j(str);
                return unit;
            case 3:
                Throwable th2 = (Throwable) obj;
                th2.getClass();
                QRScannerActivity qRScannerActivity2 = (QRScannerActivity) this.receiver;
                int i3 = QRScannerActivity.W;
                qRScannerActivity2.i(th2);
                return unit;
            default:
                // Any functionId outside 0 to 3 is treated as a suspend handler.
                return ((SuspendHandler) this.receiver).handle((Continuation) obj);
        }
    }
}
