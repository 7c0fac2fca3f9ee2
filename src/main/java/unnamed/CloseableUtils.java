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
import com.tencent.mmkv.MMKV;

/**
 * Start-up steps run by the application (SplashEndAction kind 1).
 */
public final class CloseableUtils {
    private CloseableUtils() {
    }

    /** Opens the MMKV stores' root; every MMKV store of the app needs it first. */
    public static void initialize(Context context) {
        MMKV.initialize(context);
    }

    /** The default Firebase options from the app's resources, or null when there are none. */
    public static FirebaseOptions loadDefaults(Context context) {
        return FirebaseOptions.fromResource(context);
    }

    /**
     * Creates the default Firebase app from the default options, unless it exists; without
     * options nothing is created and messaging stays off.
     */
    public static void applyDefaults(Context context) {
        if (!FirebaseApp.getApps(context).isEmpty()) {
            return;
        }
        FirebaseOptions options = loadDefaults(context);
        if (options != null) {
            FirebaseApp.initializeApp(context, options);
        }
    }

    /**
     * Queues the geo asset refresh once per start; a refresh already queued is kept. The worker
     * itself skips files younger than a day.
     */
    public static void prepareAssets(Context context) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(GeoAssetsUpdater.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build();
        WorkManager.getInstance(context).enqueueUniqueWork("geo_assets_update", ExistingWorkPolicy.KEEP, request);
    }
}
