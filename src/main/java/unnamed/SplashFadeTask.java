/*
 * Runnable that, for case id 22, passes its two stored arguments to
 * FastConnectSplashActivity.fadeOutView to fade an ImageView on the splash screen.
 */
package unnamed;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.TotalCaptureResult;
import android.util.ArrayMap;
import android.util.Size;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.DispatchQueue;
import androidx.lifecycle.MutableLiveData;
import androidx.work.impl.WorkDatabase;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.ImageDownload;
import com.journeyapps.barcodescanner.camera.CameraInstance;
import com.journeyapps.barcodescanner.camera.CameraParametersCallback;
import com.belvetec.ang.cabinet.FastConnectSplashActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

/**
 * One Runnable type for many unrelated tasks; caseId picks the branch, and the types of arg1 and
 * arg2 depend on it. Any other caseId does nothing.
 */
public final class SplashFadeTask implements Runnable {
    /**
     * For case 22 this must be the ImageView to fade.
     */
    public final Object arg1;
    /**
     * For case 22 this must be the FastConnectSplashActivity that owns the view.
     */
    public final Object arg2;
    public final int caseId;

    /**
     * The case id comes first and the two arguments follow, in the order run passes them on.
     */
    public SplashFadeTask(int caseId, Object arg1, Object arg2) {
        this.caseId = caseId;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public final void run() {
        // Fields are read into locals, and casts happen only when run executes, so wrong argument
        // types show up as ClassCastException on the thread that runs the task, not at
        // construction.
        int caseId = this.caseId;
        Object arg1 = this.arg1;
        Object arg2 = this.arg2;
        switch (caseId) {
            case 22:
                // Here arg1 goes first as the view and arg2 second as the activity, matching
                // fadeOutView's parameter order.
                FastConnectSplashActivity.fadeOutView((ImageView) arg1, (FastConnectSplashActivity) arg2);
                return;
        }
    }
}
