package unnamed;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.belvetec.ang.cabinet.FastConnectNotificationsActivity;
import com.belvetec.ang.cabinet.FastConnectSavedCardsActivity;

import kotlin.jvm.functions.Function1;

/**
 * Each constructor fixes kind, which selects the onClick branch: 0 for notifications, 1 for saved
 * cards with a String action, 2 for the bottom sheet.
 */
public final class ClickActionListener implements View.OnClickListener {
    public final int kind;
    public final int position;
    public final Object target;
    public final Object action;

    /**
     * Argument order differs between constructors; here position comes first.
     */
    public ClickActionListener(int i, FastConnectSavedCardsActivity activity, String s) {
        this.kind = 1;
        this.position = i;
        this.target = activity;
        this.action = s;
    }

    public ClickActionListener(BottomSheetDialog dialog, Function1 callback, int i) {
        this.kind = 2;
        this.target = dialog;
        this.action = callback;
        this.position = i;
    }

    public ClickActionListener(FastConnectNotificationsActivity activity, int i, Function1 callback) {
        this.kind = 0;
        this.target = activity;
        this.position = i;
        this.action = callback;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        Object obj = this.action;
        Object obj2 = this.target;
        int i2 = this.position;
        switch (i) {
            case 0:
                FastConnectNotificationsActivity.onQuietTimeRowClick((FastConnectNotificationsActivity) obj2, i2, (Function1) obj, view);
                return;
            case 1:
                FastConnectSavedCardsActivity.onSavedCardClicked(i2, (FastConnectSavedCardsActivity) obj2, (String) obj, view);
                return;
            // The sheet is dismissed before the callback runs. The callback gets position boxed as
            // an Integer.
            default:
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) obj2;
                Function1 function1 = (Function1) obj;
                bottomSheetDialog.dismiss();
                function1.invoke(Integer.valueOf(i2));
                return;
        }
    }
}
