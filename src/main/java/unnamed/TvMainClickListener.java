/*
 * Handles clicks on the TV main screen, with the integer action picking one of four behaviours:
 * starting, stopping or confirming the end of the VPN connection, asking to unlink the device,
 * opening the update screen, or opening the server list. All work goes through the TvMainActivity
 * passed in. It reads and sets that activity's connection state, reads its timer text, and
 * launches dialogs through its activity-result launchers, so results return to that activity. Each
 * dialog is a TvDialogActivity told what to show by the "kind" and "meta" extras.
 */
package unnamed;

import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.handler.MmkvManager;
import com.belvetec.ang.handler.V2RayServiceManager;
import com.belvetec.ang.tv.TvDialogActivity;
import com.belvetec.ang.tv.TvMainActivity;
import com.belvetec.ang.tv.TvMainActivity.ConnectionState;
import com.belvetec.ang.tv.TvServerListActivity;
import com.belvetec.ang.tv.TvUpdateActivity;

import java.util.ArrayList;
import java.util.Locale;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class TvMainClickListener implements View.OnClickListener {
    /**
     * Selects the behaviour in onClick: 0, 1 and 2 have their own branches, and any other value
     * opens the server list.
     */
    public final int action;
    public final TvMainActivity activity;

    /**
     * One class serves several buttons, which differ only by the action integer they pass in.
     */
    public TvMainClickListener(TvMainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                TvMainActivity tvMainActivity = this.activity;
                // Ordinal 0 starts the VPN, 1 stops it, 2 asks to confirm disconnecting
                int ordinal = tvMainActivity.connectionState.ordinal();
                if (ordinal == 1) {
                    V2RayServiceManager.INSTANCE.stopVService(tvMainActivity);
                    tvMainActivity.setConnectionState(ConnectionState.OFF);
                    return;
                }
                if (ordinal == 0) {
                    // VpnService.prepare returns an Intent only while user consent is still
                    // needed. That consent dialog's result arrives in vpnConsentLauncher's
                    // handler. When it returns null, the connection can start at once.
                    Intent prepare = VpnService.prepare(tvMainActivity);
                    if (prepare != null) {
                        // The state becomes CONNECTING in both branches, before consent is asked
                        // or the connection starts.
                        tvMainActivity.setConnectionState(ConnectionState.CONNECTING);
                        tvMainActivity.vpnConsentLauncher.launch(prepare);
                        return;
                    } else {
                        tvMainActivity.setConnectionState(ConnectionState.CONNECTING);
                        tvMainActivity.startConnection();
                        return;
                    }
                }
                // Any ordinal other than 0, 1 or 2 goes to ErrorHandler.noBranchMatched, and
                // nothing is launched.
                if (ordinal != 2) {
                    ErrorHandler.noBranchMatched();
                    return;
                }
                Intent intent = new Intent(tvMainActivity, TvDialogActivity.class);
                intent.putExtra("kind", "disconnect");
                // With no selected server, or a config that decodes to null, remarks end up empty
                // and fall back to the generic "current server" text.
                MmkvManager mmkvManager = MmkvManager.INSTANCE;
                String selectServer = mmkvManager.getSelectServer();
                ProfileItem profile = selectServer != null ? mmkvManager.decodeServerConfig(selectServer) : null;
                String remarks = profile != null ? profile.getRemarks() : null;
                if (remarks == null) {
                    remarks = "";
                }
                if (remarks.length() == 0) {
                    remarks = "текущий сервер";
                }
                TextView textView = tvMainActivity.timerText;
                // timerText is a Kotlin lateinit property, so reading it before the activity
                // assigns it throws.
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("timerText");
                    throw null;
                }
                CharSequence text = textView.getText();
                String timer = text != null ? text.toString() : null;
                if (timer == null) {
                    timer = "";
                }
                // The timer is appended only when it holds a real value. For example, "Frankfurt"
                // and "12:34" give "Frankfurt · 12:34", while an empty timer or "--:--" gives just
                // "Frankfurt".
                intent.putExtra("meta", (timer.length() == 0 || timer.equals("--:--")) ? remarks : remarks + " · " + timer);
                // The disconnect confirmation is launched through disconnectLauncher, so its result
                // arrives in that launcher's handler.
                tvMainActivity.disconnectLauncher.launch(intent);
                return;
            case 1:
                TvMainActivity tvMainActivity5 = this.activity;
                Intent intent2 = new Intent(tvMainActivity5, TvDialogActivity.class);
                intent2.putExtra("kind", "unlink");
                // Blank manufacturer or model parts are dropped, so the joined name has no stray
                // spaces. A blank manufacturer with model "X" gives "X".
                Iterable deviceParts = ArraysKt.toList(new String[]{Build.MANUFACTURER, Build.MODEL});
                ArrayList<String> nonBlankParts = new ArrayList<>();
                for (Object part : deviceParts) {
                    String partText = (String) part;
                    if (!StringUtils.isBlank(partText)) {
                        nonBlankParts.add(partText);
                    }
                }
                // Parts are joined with single spaces and no prefix or suffix, and a limit of -1
                // means no truncation.
                String deviceName = CollectionsKt.joinToString(nonBlankParts, " ", "", "", -1, "...", new JoinItemTransform(3));
                // This guard is needed because charAt(0) would throw on an empty name. Only the
                // first character is upper-cased, so "xiaomi MiTV" becomes "Xiaomi MiTV".
                // Locale.ROOT keeps the result the same whatever the device's language.
                if (deviceName.length() > 0) {
                    String first = String.valueOf(deviceName.charAt(0));
                    String upperCase = first.toUpperCase(Locale.ROOT);
                    deviceName = upperCase + deviceName.substring(1);
                }
                // If nothing usable remains, the dialog shows the generic "this TV" text.
                intent2.putExtra("meta", StringUtils.isBlank(deviceName) ? "этот телевизор" : deviceName);
                tvMainActivity5.selectServerLauncher.launch(intent2);
                return;
            case 2:
                TvMainActivity tvMainActivity6 = this.activity;
                tvMainActivity6.startActivity(new Intent(tvMainActivity6, TvUpdateActivity.class));
                return;
            // Covers every action other than 0, 1 and 2.
            default:
                TvMainActivity tvMainActivity7 = this.activity;
                tvMainActivity7.startActivity(new Intent(tvMainActivity7, TvServerListActivity.class));
                return;
        }
    }
}
