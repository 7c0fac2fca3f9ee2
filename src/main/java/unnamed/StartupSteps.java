package unnamed;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.belvetec.ang.cabinet.GeoAssetsUpdater;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

/**
 * Start-up steps run by the application (SplashEndAction kind 1).
 */
public final class StartupSteps {
    private StartupSteps() {
    }

    /**
     * Creates the default Firebase app from the default options, unless it exists; without
     * options nothing is created and messaging stays off.
     */
    public static void initFirebase(Context context) {
        if (!FirebaseApp.getApps(context).isEmpty()) {
            return;
        }
        FirebaseOptions options = FirebaseOptions.fromResource(context);
        if (options != null) {
            FirebaseApp.initializeApp(context, options);
        }
    }

    /**
     * Queues the geo asset refresh once per start; a refresh already queued is kept. The worker
     * itself skips files younger than a day.
     */
    public static void scheduleGeoAssetsUpdate(Context context) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(GeoAssetsUpdater.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build();
        WorkManager.getInstance(context).enqueueUniqueWork("geo_assets_update", ExistingWorkPolicy.KEEP, request);
    }
}
