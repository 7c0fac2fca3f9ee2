/*
 * Opens the screen named by route when a navigation item is clicked, unless enabled is true, in
 * which case the click does nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belvetec.ang.cabinet.FastConnectMainActivity;
import com.belvetec.ang.cabinet.FastConnectServersActivity;
import com.belvetec.ang.cabinet.FastConnectSettingsActivity;
import com.belvetec.ang.cabinet.FastConnectTariffsActivity;

public final class NavigationClickListener implements View.OnClickListener {
    public final boolean enabled;
    public final Activity activity;
    public final String route;

    public NavigationClickListener(boolean enabled, Activity activity, String route) {
        this.enabled = enabled;
        this.activity = activity;
        this.route = route;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        if (!enabled) {
            Activity activity = this.activity;
            String route = this.route;
            Class cls;
            // Maps the routes "servers", "plans", "more" and "home" to activities. Any other route
            // returns without navigating, and a null route throws because a switch on a String
            // calls hashCode.
            switch (route) {
                case "servers":
                    cls = FastConnectServersActivity.class;
                    break;
                case "plans":
                    cls = FastConnectTariffsActivity.class;
                    break;
                case "more":
                    cls = FastConnectSettingsActivity.class;
                    break;
                case "home":
                    cls = FastConnectMainActivity.class;
                    break;
                default:
                    return;
            }
            Intent intent = new Intent(activity, cls);
            // Brings an existing instance of the target activity to the front instead of stacking
            // a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
            // Zero enter and exit animations make the switch instant.
            activity.overridePendingTransition(0, 0);
        }
    }
}
