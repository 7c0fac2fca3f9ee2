package unnamed;

import android.view.View;

import com.belvetec.ang.cabinet.FastConnectBonusesActivity;

/**
 * Back button listener of a screen; caseId picks the screen's handler (10: the bonuses hub, which
 * finishes).
 */
public final class BackClickListener implements View.OnClickListener {
    public final Object host;
    public final int caseId;

    public BackClickListener(Object host, int caseId) {
        this.host = host;
        this.caseId = caseId;
    }

    @Override
    public final void onClick(View view) {
        switch (this.caseId) {
            case 10:
                FastConnectBonusesActivity.onBackClicked((FastConnectBonusesActivity) this.host, view);
                return;
            default:
                throw new IllegalStateException("No back handler for case " + this.caseId);
        }
    }
}
