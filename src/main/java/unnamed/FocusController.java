package unnamed;

import android.app.Activity;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Styles a pair of TV buttons by remote focus: the focused one is drawn full and slightly larger,
 * the other dimmed. Kind 2 is the confirmation dialog (confirm, cancel). Invoked on every focus
 * change of the two and once at start.
 */
public final class FocusController implements Function0<Unit> {
    public final int kind;
    public final View primary;
    public final Activity activity;
    public final View secondary;

    public FocusController(int kind, View primary, Activity activity, View secondary) {
        this.kind = kind;
        this.primary = primary;
        this.activity = activity;
        this.secondary = secondary;
    }

    @Override
    public Unit invoke() {
        // With focus elsewhere (or nowhere yet) the primary button is the one shown as chosen.
        boolean secondaryChosen = secondary.hasFocus();
        style(primary, !secondaryChosen);
        style(secondary, secondaryChosen);
        return Unit.INSTANCE;
    }

    private static void style(View button, boolean chosen) {
        button.setAlpha(chosen ? 1.0f : 0.6f);
        button.setScaleX(chosen ? 1.05f : 1.0f);
        button.setScaleY(chosen ? 1.05f : 1.0f);
    }
}
