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

    public DialogCancelListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                AdminServersActivity.onDialogCancelReload((AdminServersActivity) obj, dialogInterface);
                return;
        }
    }
}
