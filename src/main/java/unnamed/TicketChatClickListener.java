/*
 * Forwards a click in the ticket chat to one of two static handlers of the chat activity, passing
 * the stored callback and text view along with the clicked view.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.belvetec.ang.cabinet.FastConnectTicketChatActivity;

import kotlin.jvm.functions.Function1;

public final class TicketChatClickListener implements View.OnClickListener {

    public final int mode;

    public final Function1 callback;

    public final TextView textView;

    public TicketChatClickListener(Function1 callback, TextView textView, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.textView = textView;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 selects the action handler; every other value selects the secondary handler.
        switch (this.mode) {
            case 0:
                FastConnectTicketChatActivity.onActionClick(this.callback, this.textView, view);
                return;
            default:
                FastConnectTicketChatActivity.onSecondaryActionClick(this.callback, this.textView, view);
                return;
        }
    }
}
