package unnamed;

/**
 * Runnable that performs a deferred operation on an {@link androidx.fragment.app.h}
 * for one {@link androidx.fragment.app.f0}.
 * <ul>
 *   <li>{@code mode = 0} — delegates to {@link androidx.fragment.app.h#a(androidx.fragment.app.f0)}.</li>
 *   <li>any other mode — removes the f0 from the two collections {@code b} and {@code c}.</li>
 * </ul>
 */
public final class FragmentRunnable implements Runnable {

    public final int mode;
    public final androidx.fragment.app.h fragmentManager;
    public final androidx.fragment.app.f0 fragment;

    /**
     * mode 0 dispatches to a; any other value removes the fragment.
     */
    public FragmentRunnable(androidx.fragment.app.h fragmentManager, androidx.fragment.app.f0 fragment, int mode) {
        this.mode = mode;
        this.fragmentManager = fragmentManager;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: run_dispatch(); break;
            default: run_remove(); break;
        }
    }

    private void run_dispatch() {
        // Passes the fragment to a on the object it was built with.
        fragmentManager.a(fragment);
    }

    private void run_remove() {
        // Removes the fragment from both b and c; a fragment held in only one of them is still
        // removed there.
        fragmentManager.b.remove(fragment);
        fragmentManager.c.remove(fragment);
    }

}
