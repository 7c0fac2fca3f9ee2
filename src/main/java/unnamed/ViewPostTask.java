package unnamed;

import android.view.View;

import kotlin.jvm.functions.Function0;

/**
 * Work posted to a view so it runs after layout. Kind 10: give the view focus, then restyle the
 * buttons (the TV dialog's first focus).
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
        ((View) view).requestFocus();
        ((Function0) then).invoke();
    }
}
