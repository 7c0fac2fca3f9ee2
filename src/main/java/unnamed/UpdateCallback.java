package unnamed;

import com.belvetec.ang.cabinet.UpdateChecker;
import com.belvetec.ang.tv.TvUpdateActivity;

import java.io.File;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Results for the TV update screen; mode 0 takes the update check's release (null when none is
 * newer), mode 1 the installed version's notes found in the background.
 */
public final class UpdateCallback implements Function1 {
    public final TvUpdateActivity activity;
    public final int mode;

    public UpdateCallback(TvUpdateActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public Object invoke(Object result) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return Unit.INSTANCE;
        }
        if (mode == 0) {
            ReleaseInfo info = (ReleaseInfo) result;
            activity.updateInfo = info;
            if (info == null) {
                activity.updateState(UpdateState.LATEST);
                return Unit.INSTANCE;
            }
            // An APK of this version downloaded and checked earlier goes straight to installing.
            File ready = UpdateChecker.getVerifiedApkFile(activity, info.version);
            if (ready != null) {
                activity.downloadFile = ready;
            }
            activity.updateState(ready != null ? UpdateState.READY : UpdateState.AVAILABLE);
            return Unit.INSTANCE;
        }
        List notes = (List) result;
        if (activity.state == UpdateState.LATEST && !notes.isEmpty()) {
            activity.showChangelog("ЧТО УМЕЕТ ЭТА ВЕРСИЯ", notes);
        }
        return Unit.INSTANCE;
    }
}
