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
        TvUpdateActivity a = activity;
        switch (action) {
            case 0:
                a.updateState(UpdateState.CHECKING);
                UpdateChecker.requestUpdateCheck(a, new UpdateCallback(a, 0));
                return;
            case 1: {
                ReleaseInfo info = a.updateInfo;
                if (info == null) return;
                a.updateState(UpdateState.LOADING);
                DownloadProgressUpdater progress = new DownloadProgressUpdater(a,
                        (ProgressBar) a.findViewById(R.id.loadBar),
                        (TextView) a.findViewById(R.id.loadPercent),
                        (TextView) a.findViewById(R.id.updateStateTag),
                        info,
                        (TextView) a.findViewById(R.id.loadDetail),
                        (TextView) a.findViewById(R.id.loadRemaining));
                UpdateChecker.downloadApk(a, info.apkUrl, info.version, progress,
                        file -> {
                            a.downloadFile = file;
                            a.updateState(UpdateState.READY);
                            return Unit.INSTANCE;
                        },
                        message -> {
                            a.updateState(UpdateState.AVAILABLE);
                            Toast.makeText(a, "Не удалось скачать: " + message, Toast.LENGTH_LONG).show();
                            return Unit.INSTANCE;
                        });
                return;
            }
            case 2: {
                File file = a.downloadFile;
                if (file != null) UpdateChecker.openInstaller(a, file);
                return;
            }
            default:
                a.finish();
        }
    }
}
