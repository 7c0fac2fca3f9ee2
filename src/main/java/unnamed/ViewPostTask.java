package unnamed;

import android.view.View;

import kotlin.jvm.functions.Function0;

/**
 * Work posted to a view so it runs after layout. Kind 10: give the view focus, then restyle the
 * buttons (the TV dialog's first focus). Kind 11: focus the primary button, or the secondary
 * when the primary cannot take it (the TV update screen).
 */
public final class ViewPostTask implements Runnable {
    public final int kind;
    public final Object view;
    public final Object then;

    public ViewPostTask(int kind, Object view, Object then) {
        this.kind = kind;
        this.view = view;
        this.then = then;
    }

    @Override
    public void run() {
        if (kind == 11) {
            // The TV update screen: the primary button when it can take focus, else the secondary.
            View primary = (View) view;
            (primary.isFocusable() ? primary : (View) then).requestFocus();
            return;
        }
        ((View) view).requestFocus();
        ((Function0) then).invoke();
    }
}
