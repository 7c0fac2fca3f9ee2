package unnamed;

import android.view.View;

import kotlin.jvm.functions.Function0;

/**
 * Restyles the TV update screen's buttons whenever one of them gains or loses remote focus; side 0
 * is the primary button, 1 the secondary.
 */
public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final Function0 restyle;
    public final int side;

    public FocusChangeListener(Function0 restyle, int side) {
        this.restyle = restyle;
        this.side = side;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        restyle.invoke();
    }
}
