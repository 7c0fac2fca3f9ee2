package unnamed;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.belvetec.ang.cabinet.AdminWithdrawalsActivity;
import com.belvetec.ang.cabinet.FastConnectTicketChatActivity;

import java.util.ArrayList;
import java.util.Map;

/**
 * One listener class for two screens; mode selects which handler gets the stored values.
 */
public final class ActivityActionClickListener implements View.OnClickListener {
    public final int mode;
    public final Object host;
    public final int index;
    public final Object items;
    public final Object title;

    /**
     * Argument order differs from field order: host, index, items, title, then mode.
     */
    public ActivityActionClickListener(Object obj, int i, Object obj2, Object obj3, int i2) {
        this.mode = i2;
        this.host = obj;
        this.index = i;
        this.items = obj2;
        this.title = obj3;
    }

    @Override
    public final void onClick(View view) {
        int i = this.mode;
        Object obj = this.title;
        Object obj2 = this.items;
        int i2 = this.index;
        Object obj3 = this.host;
        switch (i) {
            case 0:
                AdminWithdrawalsActivity.onRowClicked((AdminWithdrawalsActivity) obj3, i2, (Map) obj2, (String) obj, view);
                break;
            // Any mode other than 0 casts host to the bottom sheet, items to ArrayList and title to the
            // activity; wrong types throw ClassCastException.
            default:
                FastConnectTicketChatActivity.onListItemClicked((BottomSheetDialog) obj3, i2, (ArrayList) obj2, (FastConnectTicketChatActivity) obj, view);
                break;
        }
    }
}
