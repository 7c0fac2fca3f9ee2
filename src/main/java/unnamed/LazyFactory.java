package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

/** Initializers of lazily built values, chosen by kind; 7 is PerAppProxyDefaults' russianApps. */
public final class LazyFactory implements Function0 {
    public final int kind;

    public LazyFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        switch (this.kind) {
            case 7:
                // A hash set: the per-app screen looks every listed app up in it.
                return CollectionsKt.toHashSet(PerAppProxyDefaults.ruPackages);
            default:
                throw new IllegalArgumentException("no initializer of kind " + this.kind);
        }
    }
}
