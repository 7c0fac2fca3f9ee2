/*
 * Click listener that sends a click to one of two activity handlers, picked by a mode fixed at
 * construction. The four stored values are untyped, and what they must hold depends on that mode:
 * for mode 0 they are the withdrawals activity, a row index, a map and a string, and for any other
 * mode they are a bottom sheet, an index, a list and the ticket chat activity.
 */
package unnamed;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.belvetec.ang.cabinet.AdminWithdrawalsActivity;
import com.belvetec.ang.cabinet.FastConnectTicketChatActivity;

import java.util.ArrayList;
import java.util.Map;

public final class ActivityActionClickListener implements View.OnClickListener {
    public final int mode;
    public final Object host;
    public final int index;
    public final Object items;
    public final Object title;

    /**
     * Stores each argument as given; no type is checked until onClick casts it.
     */
    public ActivityActionClickListener(Object host, int index, Object items, Object title, int mode) {
        this.mode = mode;
        this.host = host;
        this.index = index;
        this.items = items;
        this.title = title;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        Object title = this.title;
        Object items = this.items;
        int index = this.index;
        Object host = this.host;
        switch (mode) {
            // Mode 0 goes to the withdrawals row handler; a host that is not that activity, or
            // items that are not a Map, throws ClassCastException.
            case 0:
                AdminWithdrawalsActivity.onRowClicked((AdminWithdrawalsActivity) host, index, (Map) items, (String) title, view);
                break;
            // Any mode other than 0 casts host to the bottom sheet, items to ArrayList and title to the
            // activity; wrong types throw ClassCastException.
            default:
                FastConnectTicketChatActivity.onListItemClicked((BottomSheetDialog) host, index, (ArrayList) items, (FastConnectTicketChatActivity) title, view);
                break;
        }
    }
}
