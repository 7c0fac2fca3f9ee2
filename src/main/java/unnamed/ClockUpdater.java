package unnamed;

import android.app.Activity;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Draws the clock ("14:05") and date ("пятница, 3 мая") in a TV screen's header and posts the
 * next tick for the start of the next minute. Also run on focus changes, so returning to the
 * screen shows the current time at once.
 */
public final class ClockUpdater implements Function0<Unit> {
    public final ServerAction tick;
    public final Activity activity;
    public final TextView clockText;
    public final TextView dateText;
    public final int kind;

    public ClockUpdater(ServerAction tick, Activity activity, TextView clockText, TextView dateText, int kind) {
        this.tick = tick;
        this.activity = activity;
        this.clockText = clockText;
        this.dateText = dateText;
        this.kind = kind;
        tick.task = this;
    }

    @Override
    public Unit invoke() {
        long now = System.currentTimeMillis();
        Locale ru = new Locale("ru");
        clockText.setText(new SimpleDateFormat("HH:mm", ru).format(new Date(now)));
        dateText.setText(new SimpleDateFormat("EEEE, d MMMM", ru).format(new Date(now)));
        // One pending tick at a time, however often focus changes call this.
        clockText.removeCallbacks(tick);
        clockText.postDelayed(tick, 60000L - now % 60000L);
        return Unit.INSTANCE;
    }
}
