package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.belvetec.ang.cabinet.AdminUsersActivity;
import com.belvetec.ang.cabinet.FastConnectAutopayActivity;
import com.belvetec.ang.cabinet.FastConnectContestsActivity;
import com.belvetec.ang.cabinet.FastConnectGiftActivity;
import com.belvetec.ang.cabinet.FastConnectOnboardingActivity;
import com.belvetec.ang.cabinet.FastConnectPasswordActivity;
import com.belvetec.ang.cabinet.FastConnectPermsActivity;
import com.belvetec.ang.cabinet.FastConnectPromoActivity;
import com.belvetec.ang.cabinet.FastConnectServersActivity;
import com.belvetec.ang.cabinet.FastConnectSupportActivity;
import com.belvetec.ang.cabinet.FastConnectSystemActivity;
import com.belvetec.ang.cabinet.FastConnectTicketChatActivity;
import com.belvetec.ang.cabinet.FastConnectTransactionsActivity;
import com.belvetec.ang.cabinet.FastConnectUpdateActivity;
import com.belvetec.ang.cabinet.LoginActivity;
import com.belvetec.ang.tv.TvServerListActivity;

import kotlin.Pair;

/**
 * One listener class for many buttons; kind selects the handler, and the types of target and
 * payload depend on kind.
 */
public final class ModeClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object payload;

    public ModeClickListener(int i, Object obj, Object obj2) {
        this.kind = i;
        this.target = obj;
        this.payload = obj2;
    }

    @Override
    public final void onClick(View view) {
        int defaultDns = this.kind;
        Object obj = this.payload;
        Object obj2 = this.target;
        // The casts are unchecked: a kind paired with arguments of the wrong types throws
        // ClassCastException only when clicked.
        switch (defaultDns) {
            case 0:
                AdminUsersActivity.onUserClick((AdminUsersActivity) obj2, (String) obj, view);
                return;
            case 1:
                FastConnectAutopayActivity.enableOnClick((FastConnectAutopayActivity) obj2, (String) obj, view);
                return;
            case 2:
                FastConnectContestsActivity.onToggleClick((LinearLayout) obj2, (ImageView) obj, view);
                return;
            case 3:
                FastConnectGiftActivity.copyGiftCode((FastConnectGiftActivity) obj2, (String) obj, view);
                return;
            // Here and in kinds 6, 15 and 16 the activity is in payload, not target; keep this
            // order when building listeners.
            case 4:
                FastConnectOnboardingActivity.onNextClick((ViewPager2) obj2, (FastConnectOnboardingActivity) obj, view);
                return;
            case 5:
                FastConnectPasswordActivity.onSubmitClick((FastConnectPasswordActivity) obj2, (TextView) obj, view);
                return;
            case 6:
                FastConnectPermsActivity.onPermButtonClick((Pair) obj2, (FastConnectPermsActivity) obj, view);
                return;
            case 7:
                FastConnectPromoActivity.onApplyButtonClick((FastConnectPromoActivity) obj2, (EditText) obj, view);
                return;
            // Kind 8 passes the row callback and the server item to the adapter's view holder.
            case 8:
                FastConnectServersActivity.ServerVH.onItemClick((ItemCallback) obj2, (FastConnectServersActivity.ServerItem) obj, view);
                return;
            case 9:
                FastConnectSupportActivity.onToggleClick((TextView) obj2, (ImageView) obj, view);
                return;
            case 10:
                FastConnectSystemActivity.selectMode((FastConnectSystemActivity) obj2, (String) obj, view);
                return;
            case 11:
                FastConnectTicketChatActivity.onSendClick((FastConnectTicketChatActivity) obj2, (EditText) obj, view);
                return;
            case 12:
                FastConnectTicketChatActivity.onQuickReplyClick((EditText) obj2, (String) obj, view);
                return;
            case 13:
                FastConnectTransactionsActivity.onFilterClick((FastConnectTransactionsActivity) obj2, (String) obj, view);
                return;
            case 14:
                FastConnectUpdateActivity.onModeSelected((FastConnectUpdateActivity) obj2, (String) obj, view);
                return;
            case 15:
                LoginActivity.onEmailTakenDirectLinkClicked((BottomSheetDialog) obj2, (LoginActivity) obj, view);
                return;
            case 16:
                LoginActivity.onResendEmailClicked((TextView) obj2, (LoginActivity) obj, view);
                return;
            // Forwards to the Snackbar's own click handling with the wrapped listener.
            case 17:
                ((View.OnClickListener) obj).onClick(view);
                ((Snackbar) obj2).dismiss();
                return;
            // Every kind outside 0–17 picks a TV server: payload is the server string returned to
            // the activity.
            default:
                TvServerListActivity tvServerListActivity = (TvServerListActivity) obj2;
                String str = (String) obj;
                int i2 = TvServerListActivity.DEFAULT_VALUE;
                tvServerListActivity.pickServer(str);
                return;
        }
    }
}
