/*
 * Runnable that switches on a kind code fixed at construction, casting the stored target to the
 * type that action needs. Kind 1 performs application startup work as a series of independent
 * steps. Each step is wrapped so that a thrown error is swallowed and the later steps still run.
 * Kind 23 starts a ping measurement on the main activity, kind 24 leaves the splash screen, and
 * any other kind does nothing.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.hardware.camera2.CameraDevice;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Trace;
import android.view.Choreographer;

import androidx.emoji2.text.EmojiCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.belvetec.ang.AngApplication;
import com.belvetec.ang.cabinet.CabinetApi;
import com.belvetec.ang.cabinet.FastConnectMainActivity;
import com.belvetec.ang.cabinet.FastConnectMessagingService;
import com.belvetec.ang.cabinet.FastConnectSplashActivity;
import com.belvetec.ang.cabinet.FastConnectSystemActivity;
import com.belvetec.ang.cabinet.GeoAssetsUpdater;
import com.belvetec.ang.cabinet.NotificationFeedWorker;
import com.tencent.mmkv.MMKV;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

public final class SplashEndAction implements Runnable {
   public final int kind;
   public final Object target;

   public SplashEndAction(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 1:
            {
               // For kind 1 the target must be the application class. Any other type fails this
               // cast with a ClassCastException before any step runs, since the cast sits outside
               // the try blocks.
               Context context = (AngApplication) this.target;
               try {
                  // MMKV initialization and applying the saved mode share one try, so a failure in
                  // initialization skips applying the mode.
                  MMKV.initialize(context);
                  FastConnectSystemActivity.applySavedMode();
               } catch (Throwable e) {}
               try {
                  NotificationUtils.registerSubscriptionUpdateChannel(context);
               } catch (Throwable e) {}
               try {
                  PerAppProxyDefaults.autoApplyRuApps(context);
               } catch (Throwable e) {}
               try {
                  // Firebase options are read from resources before Firebase setup; if reading
                  // them throws, the setup call is skipped.
                  FirebaseOptions.fromResource(context);
                  StartupSteps.initFirebase(context);
               } catch (Throwable e) {}
               try {
                  StartupSteps.scheduleGeoAssetsUpdate(context);
               } catch (Throwable e) {}
               try {
                  EmojiCompat.init(context);
               } catch (Throwable e) {}
               try {
                  FastConnectMessagingService.Companion.ensureChannel(context);
                  NotificationFeedWorker.schedule(context);
                  CabinetApi api = new CabinetApi(context);
                  // The messaging token is fetched and uploaded only for a logged-in user. Success
                  // is passed to the upload callback and failure to a logging listener, both once
                  // the task completes.
                  if (api.isLoggedIn()) {
                     Task token = FirebaseMessaging.getInstance().getToken();
                     TokenUploadCallback uploadCallback = new TokenUploadCallback(4, context, api);
                     token.addOnSuccessListener(new MultiTypeDelegate(7, uploadCallback)).addOnFailureListener(new LogFailureListener(7));
                  }
               } catch (Throwable e) {}
               try {
                  CrashReporter.install(context);
                  Context applicationContext = context.getApplicationContext();
                  // The new thread receives the application context rather than the passed object.
                  // It runs concurrently with the exit-info report that follows.
                  new Thread(new BackgroundTask(applicationContext, 3)).start();
                  CrashReporter.reportLastExitInfo(context);
               } catch (Throwable e) {}
               return;
            }
         case 23:
            FastConnectMainActivity.runRealPingMeasure((FastConnectMainActivity) this.target);
            return;
         case 24:
            FastConnectSplashActivity.openMainAndFinish((FastConnectSplashActivity) this.target);
            return;
      }
   }
}
