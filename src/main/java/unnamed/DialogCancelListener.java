package unnamed;

import android.content.DialogInterface;

import com.journeyapps.barcodescanner.CaptureManager;
import com.belvetec.ang.cabinet.AdminServersActivity;

/**
 * kind picks the handler: 0 sends the cancel to AdminServersActivity; any other value does
 * nothing. target must have the matching type, or the cast throws.
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final int kind;
    public final Object target;

    public DialogCancelListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                AdminServersActivity.onDialogCancelReload((AdminServersActivity) target, dialog);
                return;
        }
    }
}
