/*
 * Sends a click to a handler chosen by kind, which each constructor fixes. Kind 0 forwards to the
 * notifications screen's quiet-time row handler, and kind 1 forwards to the saved-cards handler
 * with the stored string. Kind 2 closes a bottom sheet and reports the position.
 */
package unnamed;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.belvetec.ang.cabinet.FastConnectNotificationsActivity;
import com.belvetec.ang.cabinet.FastConnectSavedCardsActivity;

import kotlin.jvm.functions.Function1;

public final class ClickActionListener implements View.OnClickListener {
    public final int kind;
    public final int position;
    public final Object target;
    /**
     * Holds a String for kind 1 and a Function1 callback for kinds 0 and 2, and onClick casts it
     * by kind.
     */
    public final Object action;

    public ClickActionListener(int position, FastConnectSavedCardsActivity activity, String action) {
        this.kind = 1;
        this.position = position;
        this.target = activity;
        this.action = action;
    }

    public ClickActionListener(BottomSheetDialog dialog, Function1 callback, int position) {
        this.kind = 2;
        this.target = dialog;
        this.action = callback;
        this.position = position;
    }

    public ClickActionListener(FastConnectNotificationsActivity activity, int position, Function1 callback) {
        this.kind = 0;
        this.target = activity;
        this.position = position;
        this.action = callback;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int kind = this.kind;
        Object action = this.action;
        Object target = this.target;
        int position = this.position;
        switch (kind) {
            case 0:
                FastConnectNotificationsActivity.onQuietTimeRowClick((FastConnectNotificationsActivity) target, position, (Function1) action, view);
                return;
            case 1:
                FastConnectSavedCardsActivity.onSavedCardClicked(position, (FastConnectSavedCardsActivity) target, (String) action, view);
                return;
            default:
                // Any kind other than 0 or 1 lands here. The dialog is dismissed first and the
                // callback is invoked afterwards with the boxed position; for example, position 3
                // arrives as Integer 3.
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) target;
                Function1 function1 = (Function1) action;
                bottomSheetDialog.dismiss();
                function1.invoke(Integer.valueOf(position));
                return;
        }
    }
}
