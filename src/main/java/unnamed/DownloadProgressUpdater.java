/*
 * A two-argument callback that takes a percent and a bytes-per-second speed and redraws the
 * download screen of the TV update activity. It sets the progress bar, the percent labels, a size
 * line in MB and an estimate of the time left. Russian plural forms are chosen for the seconds. It
 * does nothing unless the activity is still in the LOADING state.
 */
package unnamed;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvetec.ang.tv.TvUpdateActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class DownloadProgressUpdater implements Function2 {

    public final TvUpdateActivity activity;

    public final ProgressBar progressBar;

    public final TextView percentText;

    public final TextView stateText;

    public final ReleaseInfo downloadInfo;

    public final TextView detailText;

    public final TextView remainingText;

    public DownloadProgressUpdater(TvUpdateActivity activity, ProgressBar progressBar, TextView percentText, TextView stateText, ReleaseInfo downloadInfo, TextView detailText, TextView remainingText) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.percentText = percentText;
        this.stateText = stateText;
        this.downloadInfo = downloadInfo;
        this.detailText = detailText;
        this.remainingText = remainingText;
    }

    @Override
    public final Object invoke(Object progress, Object speed) {
        String detail;
        String unitWord;
        String remaining;
        int percent = (Integer) progress;
        long bytesPerSecond = (Long) speed;
        // Updates that arrive after the activity has left LOADING are dropped, so they cannot
        // overwrite whatever that state now shows.
        if (this.activity.state != UpdateState.LOADING) {
            return Unit.INSTANCE;
        }
        this.progressBar.setProgress(percent);
        this.percentText.setText(String.valueOf(percent));
        this.stateText.setText("ЗАГРУЗКА " + percent + "%");
        ReleaseInfo releaseInfo = this.downloadInfo;
        double bytesPerMb = 1048576;
        // The size is converted to MiB. For example, 52428800 bytes gives 50.0, and at 40% the
        // line below reads "20 из 50 МБ" because (int)(40*50/100) = 20.
        double sizeMb = releaseInfo.sizeBytes / bytesPerMb;
        if (sizeMb > 0.0d) {
            detail = ((int) ((percent * sizeMb) / 100.0d)) + " из " + ((int) sizeMb) + " МБ";
        } else {
            detail = "загружено " + percent + "%";
        }
        this.detailText.setText(detail);
        long size = releaseInfo.sizeBytes;
        // If the speed or the size is unknown (zero or less), no estimate is shown and the label
        // is cleared.
        if (bytesPerSecond <= 0 || size <= 0) {
            remaining = "";
        } else {
            // The remaining bytes are computed in long before the division. For example, a size of
            // 10000000, 40% done and a speed of 200000 give 6000000/200000 = 30 seconds.
            int seconds = (int) (((size * (100 - percent)) / 100) / bytesPerSecond);
            int lastDigit = seconds % 10;
            // Numbers ending in 1, except those ending in 11, take "секунда". Numbers ending in 2
            // to 4, except those ending in 12 to 14, take "секунды". All others take "секунд". So
            // 21 gives секунда, 23 gives секунды, and 13 and 30 give секунд.
            if (lastDigit != 1 || seconds % 100 == 11) {
                unitWord = (2 <= lastDigit && lastDigit < 5 && (12 > seconds % 100 || seconds % 100 >= 15)) ? "секунды" : "секунд";
            } else {
                unitWord = "секунда";
            }
            remaining = "осталось ~" + seconds + " " + unitWord;
        }
        this.remainingText.setText(remaining);
        return Unit.INSTANCE;
    }
}
