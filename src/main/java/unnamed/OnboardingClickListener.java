/*
 * Routes a click to one of two static activity handlers, fixed by the constructor that built the
 * listener. Kind 0 calls onLinkEmailClick on the onboarding activity, and kind 1 calls
 * onClosedHeaderClick on the support activity. Six captured objects are kept in loosely typed
 * fields and cast back in onClick. Each handler receives these objects plus the clicked view.
 */
package unnamed;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.belvetec.ang.cabinet.FastConnectOnboardingActivity;
import com.belvetec.ang.cabinet.FastConnectSupportActivity;
import com.belvetec.ang.cabinet.FontScaleBaseActivity;
import kotlin.jvm.internal.Ref;

public final class OnboardingClickListener implements View.OnClickListener {
    public final int kind;
    public final Object primaryField;
    public final Object secondaryField;
    public final View statusView;
    public final View sheetView;
    public final FontScaleBaseActivity host;
    public final KeyEvent.Callback container;

    /**
     * Kind 0 stores the dialog in container and the button in sheetView. onClick passes them back
     * in this order, ahead of the clicked view.
     */
    public OnboardingClickListener(EditText field1, EditText field2, TextView info, FastConnectOnboardingActivity activity, BottomSheetDialog dialog, View positiveBtn) {
        this.kind = 0;
        this.primaryField = field1;
        this.secondaryField = field2;
        this.statusView = info;
        this.host = activity;
        this.container = dialog;
        this.sheetView = positiveBtn;
    }

    /**
     * Kind 1 puts the BooleanRef and the preferences in the two generic field slots, and the
     * loader layout goes in container.
     */
    public OnboardingClickListener(Ref.BooleanRef previewFlag, SharedPreferences spinYearUnlocked, ImageView up3, View upgrade, FastConnectSupportActivity activity, LinearLayout loader) {
        this.kind = 1;
        this.primaryField = previewFlag;
        this.secondaryField = spinYearUnlocked;
        this.statusView = up3;
        this.sheetView = upgrade;
        this.host = activity;
        this.container = loader;
    }

    @Override
    public final void onClick(View view) {
        // Only kind 0 is matched explicitly. Kind 1, the only other value either constructor sets,
        // takes the default branch.
        switch (this.kind) {
            case 0:
                FastConnectOnboardingActivity.onLinkEmailClick((EditText) this.primaryField, (EditText) this.secondaryField, (TextView) this.statusView, (FastConnectOnboardingActivity) this.host, (BottomSheetDialog) this.container, sheetView, view);
                break;
            default:
                // The argument order differs from kind 0: sheetView comes before the host
                // activity, and the container cast is a LinearLayout.
                FastConnectSupportActivity.onClosedHeaderClick((Ref.BooleanRef) this.primaryField, (SharedPreferences) this.secondaryField, (ImageView) this.statusView, this.sheetView, (FastConnectSupportActivity) this.host, (LinearLayout) this.container, view);
                break;
        }
    }
}
