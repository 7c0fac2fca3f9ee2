/*
 * Click listener shared by several activities. kind picks the handler, and action is the value
 * passed along, such as a page, offer, period, card or digit. Kinds 0 to 3 cast the activity to
 * one specific type and forward to that type's static handler. Any other kind treats the activity
 * as a TV pairing screen and appends action to its code. The activity passed in must match the
 * kind, or the cast throws ClassCastException on click.
 */
package unnamed;

import android.view.View;

import androidx.lifecycle.LifecycleOwnerKt;

import com.belvetec.ang.cabinet.AdminUsersActivity;
import com.belvetec.ang.cabinet.FastConnectExpiredActivity;
import com.belvetec.ang.cabinet.FastConnectGiftActivity;
import com.belvetec.ang.cabinet.FastConnectTariffsActivity;
import com.belvetec.ang.cabinet.FontScaleBaseActivity;
import com.belvetec.ang.tv.TvPairActivity;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final FontScaleBaseActivity activity;
    public final int action;

    public ClickDispatcher(FontScaleBaseActivity activity, int action, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.action = action;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int action = this.action;
        FontScaleBaseActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                AdminUsersActivity.applyPage((AdminUsersActivity) activity, action, view);
                return;
            case 1:
                FastConnectExpiredActivity.selectOffer((FastConnectExpiredActivity) activity, action, view);
                return;
            case 2:
                FastConnectGiftActivity.selectPeriod((FastConnectGiftActivity) activity, action, view);
                return;
            case 3:
                FastConnectTariffsActivity.selectCard((FastConnectTariffsActivity) activity, action, view);
                return;
            default:
                TvPairActivity tvPairActivity = (TvPairActivity) activity;
                StringBuilder input = tvPairActivity.input;
                PairStatus state = tvPairActivity.state;
                PairStatus checking = PairStatus.CHECKING;
                // Taps are ignored while a code is being checked. After a BAD result, the next
                // digit starts a fresh code.
                if (state != checking) {
                    if (state == PairStatus.BAD) {
                        input.setLength(0);
                    }
                    // The pairing code has six digits; check it once complete
                    if (input.length() < 6) {
                        // Each tap appends action to the buffer. For example, taps 1, 2, 3, 4, 5
                        // and 6 leave "123456", which triggers the check below.
                        input.append(action);
                        tvPairActivity.setState(PairStatus.TYPING, null);
                        if (input.length() == 6) {
                            String code = input.toString();
                            // The state becomes CHECKING before the coroutine starts, so further
                            // taps are dropped while it stays CHECKING.
                            tvPairActivity.setState(checking, null);
                            // Launched in the activity's lifecycle scope, which ties the check to
                            // that lifecycle.
                            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(tvPairActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) new SuspendActionLambda(tvPairActivity, code, null, 14));
                        }
                    }
                }
                return;
        }
    }
}
