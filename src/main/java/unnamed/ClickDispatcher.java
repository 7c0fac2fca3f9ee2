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

/**
 * kind picks the target activity and its handler, action is passed on, and activity must have the
 * class kind expects or the cast throws.
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final FontScaleBaseActivity activity;
    public final int action;

    public ClickDispatcher(FontScaleBaseActivity fontScaleBaseActivity, int i, int i2) {
        this.kind = i2;
        this.activity = fontScaleBaseActivity;
        this.action = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.action;
        FontScaleBaseActivity fontScaleBaseActivity = this.activity;
        switch (this.kind) {
            case 0:
                AdminUsersActivity.applyPage((AdminUsersActivity) fontScaleBaseActivity, i, view);
                return;
            case 1:
                FastConnectExpiredActivity.selectOffer((FastConnectExpiredActivity) fontScaleBaseActivity, i, view);
                return;
            case 2:
                FastConnectGiftActivity.selectPeriod((FastConnectGiftActivity) fontScaleBaseActivity, i, view);
                return;
            case 3:
                FastConnectTariffsActivity.selectCard((FastConnectTariffsActivity) fontScaleBaseActivity, i, view);
                return;
            default:
                TvPairActivity tvPairActivity = (TvPairActivity) fontScaleBaseActivity;
                StringBuilder sb = tvPairActivity.input;
                PairStatus pairStatus = tvPairActivity.state;
                PairStatus pairStatus2 = PairStatus.CHECKING;
                // Digit input is ignored while a code is being checked; after a BAD result the
                // next digit starts a new code.
                if (pairStatus != pairStatus2) {
                    if (pairStatus == PairStatus.BAD) {
                        sb.setLength(0);
                    }
                    // The pairing code has six digits; check it once complete
                    if (sb.length() < 6) {
                        sb.append(i);
                        sb.length();
                        tvPairActivity.setState(PairStatus.TYPING, null);
                        // When the sixth digit arrives, state switches to CHECKING before the
                        // check coroutine starts, which blocks more digits until a result is set.
                        if (sb.length() == 6) {
                            String sb2 = sb.toString();
                            tvPairActivity.setState(pairStatus2, null);
                            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(tvPairActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) new SuspendActionLambda(tvPairActivity, sb2, null, 14));
                        }
                    }
                }
                return;
        }
    }
}
