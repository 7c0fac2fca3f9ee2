/*
 * One View.OnClickListener type is shared by many screens, and kind picks which screen's static
 * handler receives the click. target and payload are stored untyped and cast to the chosen
 * handler's parameter types only inside onClick. So a kind that does not match its arguments is
 * accepted at construction and fails with ClassCastException only when the view is clicked. Every
 * handler is given the clicked view as its last argument.
 */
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

public final class ModeClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object payload;

    /**
     * The caller must pass kind together with target and payload of the types its branch casts to.
     */
    public ModeClickListener(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Object payload = this.payload;
        Object target = this.target;
        // Argument order differs by case: in 4, 6, 15 and 16 the activity is payload, not target,
        // and cases 2, 9 and 12 pass no activity at all.
        switch (kind) {
            case 0:
                AdminUsersActivity.onUserClick((AdminUsersActivity) target, (String) payload, view);
                return;
            case 1:
                FastConnectAutopayActivity.enableOnClick((FastConnectAutopayActivity) target, (String) payload, view);
                return;
            case 2:
                // Gives the handler only a layout and an icon, so it acts on those views alone.
                FastConnectContestsActivity.onToggleClick((LinearLayout) target, (ImageView) payload, view);
                return;
            case 3:
                FastConnectGiftActivity.copyGiftCode((FastConnectGiftActivity) target, (String) payload, view);
                return;
            case 4:
                // Here the ViewPager2 is target and the onboarding activity is payload.
                FastConnectOnboardingActivity.onNextClick((ViewPager2) target, (FastConnectOnboardingActivity) payload, view);
                return;
            case 5:
                FastConnectPasswordActivity.onSubmitClick((FastConnectPasswordActivity) target, (TextView) payload, view);
                return;
            case 6:
                // target is a kotlin Pair whose contents the handler unpacks.
                FastConnectPermsActivity.onPermButtonClick((Pair) target, (FastConnectPermsActivity) payload, view);
                return;
            case 7:
                FastConnectPromoActivity.onApplyButtonClick((FastConnectPromoActivity) target, (EditText) payload, view);
                return;
            case 8:
                // Calls the handler on the nested ServerVH type with an ItemCallback and the
                // ServerItem for the row.
                FastConnectServersActivity.ServerVH.onItemClick((ItemCallback) target, (FastConnectServersActivity.ServerItem) payload, view);
                return;
            case 9:
                FastConnectSupportActivity.onToggleClick((TextView) target, (ImageView) payload, view);
                return;
            case 10:
                FastConnectSystemActivity.selectMode((FastConnectSystemActivity) target, (String) payload, view);
                return;
            case 11:
                FastConnectTicketChatActivity.onSendClick((FastConnectTicketChatActivity) target, (EditText) payload, view);
                return;
            case 12:
                // Unlike case 11, the input field is target and the quick-reply text is payload,
                // with no activity passed.
                FastConnectTicketChatActivity.onQuickReplyClick((EditText) target, (String) payload, view);
                return;
            case 13:
                FastConnectTransactionsActivity.onFilterClick((FastConnectTransactionsActivity) target, (String) payload, view);
                return;
            case 14:
                FastConnectUpdateActivity.onModeSelected((FastConnectUpdateActivity) target, (String) payload, view);
                return;
            case 15:
                LoginActivity.onEmailTakenDirectLinkClicked((BottomSheetDialog) target, (LoginActivity) payload, view);
                return;
            case 16:
                LoginActivity.onResendEmailClicked((TextView) target, (LoginActivity) payload, view);
                return;
            // Wraps a Snackbar action: the given listener runs first, then the Snackbar is
            // dismissed, so both happen on one click.
            case 17:
                ((View.OnClickListener) payload).onClick(view);
                ((Snackbar) target).dismiss();
                return;
            // Any kind outside 0 to 17 lands here and is treated as a TV server pick, so target
            // must then be a TvServerListActivity and payload the server string.
            default:
                TvServerListActivity tvServerListActivity = (TvServerListActivity) target;
                String server = (String) payload;
                tvServerListActivity.pickServer(server);
                return;
        }
    }
}
