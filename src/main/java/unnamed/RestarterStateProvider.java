/*
 * Saved-state provider with two modes, set by which constructor is used. Built around a y5
 * activity, it saves an empty bundle. Built from a ra1 registry, it registers itself under the
 * Restarter key and saves its set of class names as a string list.
 */
package unnamed;

import android.os.Bundle;

import java.util.Arrays;
import java.util.LinkedHashSet;

public final class RestarterStateProvider implements qa1 {
    public final int kind;
    public final Object payload;

    public RestarterStateProvider(y5 activity) {
        this.kind = 0;
        this.payload = activity;
    }

    public RestarterStateProvider(ra1 registry) {
        this.kind = 1;
        this.payload = new LinkedHashSet();
        // Registration happens inside the constructor, so the provider is on the registry as soon
        // as it exists.
        registry.c("androidx.savedstate.Restarter", this);
    }

    @Override
    public final Bundle saveState() {
        switch (this.kind) {
            case 0:
                Bundle bundle = new Bundle();
                y5 activity = (y5) this.payload;
                // Throws NullPointerException only for a null delegate; nothing from the activity
                // goes into the bundle.
                activity.getDelegate().getClass();
                return bundle;
            default:
                Bundle restartBundle = gy1.h(Arrays.copyOf(new pz0[0], 0));
                // Stores the set's contents under classes_to_restore after converting them through
                // xn.W0 and jr0.c0.
                restartBundle.putStringArrayList("classes_to_restore", jr0.c0(xn.W0((LinkedHashSet) this.payload)));
                return restartBundle;
        }
    }
}
