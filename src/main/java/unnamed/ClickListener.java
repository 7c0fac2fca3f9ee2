/*
 * Routes a TV update screen button press, by its action number, into the update flow that
 * UpdateChecker carries out. The screen's updateInfo and downloadFile fields carry data from one
 * press to the next: a download needs the release a check offered, and an install needs the file
 * that the download's success callback stored. Any action number other than 0, 1 or 2 closes the
 * screen.
 */
package unnamed;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetec.ang.R;
import com.belvetec.ang.cabinet.UpdateChecker;
import com.belvetec.ang.tv.TvUpdateActivity;

import java.io.File;

import kotlin.Unit;

/**
 * Buttons of the TV update screen: 0 checks again, 1 downloads the offered version, 2 installs the
 * downloaded file, 3 leaves the screen.
 */
public final class ClickListener implements View.OnClickListener {
    public final TvUpdateActivity activity;
    public final int action;

    public ClickListener(TvUpdateActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        TvUpdateActivity screen = activity;
        switch (action) {
            case 0:
                // The checking state is shown before the request goes out, and UpdateCallback of
                // kind 0 receives the answer.
                screen.updateState(UpdateState.CHECKING);
                UpdateChecker.requestUpdateCheck(screen, new UpdateCallback(screen, 0));
                return;
            case 1: {
                ReleaseInfo info = screen.updateInfo;
                // Without an offered release the press does nothing and the shown state stays as
                // it is.
                if (info == null) return;
                screen.updateState(UpdateState.LOADING);
                // The progress updater gets this release and the screen's load bar and text views,
                // so download progress shows on them.
                DownloadProgressUpdater progress = new DownloadProgressUpdater(screen,
                        (ProgressBar) screen.findViewById(R.id.loadBar),
                        (TextView) screen.findViewById(R.id.loadPercent),
                        (TextView) screen.findViewById(R.id.updateStateTag),
                        info,
                        (TextView) screen.findViewById(R.id.loadDetail),
                        (TextView) screen.findViewById(R.id.loadRemaining));
                UpdateChecker.downloadApk(screen, info.apkUrl, info.version, progress,
                        file -> {
                            // The stored file is what a later install press (action 2) hands to
                            // the installer.
                            screen.downloadFile = file;
                            screen.updateState(UpdateState.READY);
                            return Unit.INSTANCE;
                        },
                        message -> {
                            // Falling back to AVAILABLE lets the user press download again.
                            screen.updateState(UpdateState.AVAILABLE);
                            Toast.makeText(screen, "Не удалось скачать: " + message, Toast.LENGTH_LONG).show();
                            return Unit.INSTANCE;
                        });
                return;
            }
            case 2: {
                File file = screen.downloadFile;
                // Before any download has succeeded there is no file, and the press does nothing.
                if (file != null) UpdateChecker.openInstaller(screen, file);
                return;
            }
            default:
                screen.finish();
        }
    }
}
