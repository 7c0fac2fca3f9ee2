/*
 * Routes a click to one of seven static activity handlers, chosen by an integer kind, and passes
 * each handler the captured values plus the clicked view. The values sit in loosely typed fields
 * and are cast back in onClick, so the stored objects must match the kind. Otherwise a
 * ClassCastException is thrown on click. Kinds 0 to 4 expect target to be the activity, which the
 * first constructor stores. Kind 5 and the default expect target to be a view and activity to be
 * the chat activity, as the second constructor stores them.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvetec.ang.cabinet.AdminServersActivity;
import com.belvetec.ang.cabinet.AdminUserCardActivity;
import com.belvetec.ang.cabinet.FastConnectAutopayActivity;
import com.belvetec.ang.cabinet.FastConnectDeviceLimitActivity;
import com.belvetec.ang.cabinet.FastConnectDevicesActivity;
import com.belvetec.ang.cabinet.FastConnectTicketChatActivity;
import com.belvetec.ang.cabinet.FontScaleBaseActivity;

import java.io.Serializable;

import kotlin.jvm.internal.Ref;

public final class DispatchingClickListener implements View.OnClickListener {
    public final int kind;
    public final KeyEvent.Callback target;
    /**
     * Despite its name, this holds the extra value for kinds 0 to 4, and the chat activity for
     * kind 5 and the default.
     */
    public final Object activity;
    public final Serializable argument;

    /**
     * Assigns the extra to the activity field and the activity to target, which is the reverse of
     * what the field names suggest.
     */
    public DispatchingClickListener(FontScaleBaseActivity activity, Serializable argument, Object extra, int kind) {
        this.kind = kind;
        this.target = activity;
        this.argument = argument;
        this.activity = extra;
    }

    public DispatchingClickListener(View target, FastConnectTicketChatActivity activity, String argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.activity = activity;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        // Any kind other than 0 to 5 falls through to the full-text toggle, for example kind 6 or
        // 42.
        switch (this.kind) {
            case 0:
                AdminServersActivity.confirmNodeAction((AdminServersActivity) this.target, (String) this.argument, (String) this.activity, view);
                break;
            case 1:
                AdminUserCardActivity.askForAction((AdminUserCardActivity) this.target, (String) this.argument, (String) this.activity, view);
                break;
            case 2:
                // Kind 2 is the only case whose argument is a Kotlin ObjectRef and whose extra is
                // a TextView rather than a second string.
                FastConnectAutopayActivity.disableOnClick((FastConnectAutopayActivity) this.target, (Ref.ObjectRef) this.argument, (TextView) this.activity, view);
                break;
            case 3:
                FastConnectDeviceLimitActivity.confirmRemoveDevice((FastConnectDeviceLimitActivity) this.target, (String) this.argument, (String) this.activity, view);
                break;
            case 4:
                FastConnectDevicesActivity.showDeviceMenu((FastConnectDevicesActivity) this.target, (String) this.argument, (String) this.activity, view);
                break;
            case 5:
                // The field roles swap here: target is the image view and activity is the chat
                // activity, matching the second constructor.
                FastConnectTicketChatActivity.showPhotoFullScreen((ImageView) this.target, (FastConnectTicketChatActivity) this.activity, (String) this.argument, view);
                break;
            default:
                FastConnectTicketChatActivity.toggleFullText((TextView) this.target, (FastConnectTicketChatActivity) this.activity, (String) this.argument, view);
                break;
        }
    }
}
