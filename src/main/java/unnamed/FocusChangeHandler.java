package unnamed;

import android.view.View;

import kotlin.jvm.functions.Function0;

/**
 * Runs a screen's focus task when focus moves on the view it is set on: the TV server list's
 * header task (index 0 on the window, 1 on a top-row button) or the dialog's button styling
 * (index 0 on cancel, 1 on confirm).
 */
public final class FocusChangeHandler implements View.OnFocusChangeListener {
    public final int index;
    public final Function0 task;

    public FocusChangeHandler(ClockUpdater task, int index) {
        this.index = index;
        this.task = task;
    }

    public FocusChangeHandler(int index, FocusController focus) {
        this.index = index;
        this.task = focus;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        task.invoke();
    }
}
