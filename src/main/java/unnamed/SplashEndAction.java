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

import com.google.android.gms.tasks.Task;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.belvetec.ang.AngApplication;
import com.belvetec.ang.cabinet.CabinetApi;
import com.belvetec.ang.cabinet.FastConnectMainActivity;
import com.belvetec.ang.cabinet.FastConnectMessagingService;
import com.belvetec.ang.cabinet.FastConnectSplashActivity;
import com.belvetec.ang.cabinet.GeoAssetsUpdater;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

/**
 * One Runnable that picks its action by kind. target must have the type that kind casts it to, or
 * run throws ClassCastException.
 */
public final class SplashEndAction implements Runnable {
   public final int kind;
   public final Object target;

   public SplashEndAction(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   /**
    * Fetches the font and builds the typeface and metadata, then reports to the loader's callback
    * under its lock. Any failure goes to onFailed. cleanUp runs on both paths.
    */
   private final void buildEmojiFont() {
      FontMetadataLoader loader = (FontMetadataLoader) this.target;
      // No callback means nobody is waiting, so no fetch is started.
      synchronized (loader.lock) {
         if (loader.callback == null) {
            return;
         }
      }
      try {
         FontResult font = loader.fetchFont();
         int resultCode = font.resultCode;
         if (resultCode == 2) {
            synchronized (loader.lock) {}
         }
         // A non-zero result code is thrown and ends up in the catch below as onFailed.
         if (resultCode != 0) {
            throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
         }
         ForegroundWorkerHolder repo;
         try {
            Method method = TraceMethod.traceMethod;
            Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
            Context context = loader.context;
            FontResult[] fonts = new FontResult[]{font};
            CloseableUtils impl = TypefaceHelper.impl;
            Trace.beginSection(DrawableUtils.sectionName("TypefaceCompat.createFromFontInfo"));
            Typeface typeface;
            // The finally keeps the trace sections balanced even when createFromFontInfo throws.
            try {
               typeface = TypefaceHelper.impl.createFromFontInfo(context, fonts, 0);
            } finally {
               Trace.endSection();
            }
            MappedByteBuffer buffer = BindServiceHelper.mapFile(loader.context, font.uri);
            if (buffer == null || typeface == null) {
               throw new RuntimeException("Unable to open file.");
            }
            try {
               Trace.beginSection("EmojiCompat.MetadataRepo.create");
               repo = new ForegroundWorkerHolder(typeface, Compare.readMetadata(buffer));
            } finally {
               Trace.endSection();
            }
         } finally {
            Trace.endSection();
         }
         // The callback is read again under the lock because it may have been cleared while
         // loading.
         synchronized (loader.lock) {
            BindServiceHelper callback = loader.callback;
            if (callback != null) {
               callback.onLoaded(repo);
            }
         }
         loader.cleanUp();
      } catch (Throwable e) {
         synchronized (loader.lock) {
            BindServiceHelper callback = loader.callback;
            if (callback != null) {
               callback.onFailed(e);
            }
         }
         loader.cleanUp();
      }
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0:
            {
               // Recreates the activity unless it is finishing. SDK 28 and up use recreate
               // directly. SDK 26 and 27 take the reflective relaunch only if relaunchMethod was
               // found.
               Activity activity = (Activity) this.target;
               if (!activity.isFinishing()) {
                  Handler handler = RecreateHelper.mainHandler;
                  Method relaunchMethod = RecreateHelper.relaunchMethod;
                  int sdk = Build.VERSION.SDK_INT;
                  if (sdk >= 28) {
                     activity.recreate();
                     return;
                  }
                  // The reflective path needs at least one performStop handle. Without one,
                  // execution goes straight to the plain recreate below.
                  if (((sdk != 26 && sdk != 27) || relaunchMethod != null)
                        && (RecreateHelper.performStopMethod != null || RecreateHelper.performStopLegacyMethod != null)) {
                     // Any failure of the reflective relaunch falls back to a plain recreate.
                     try {
                        Object token = RecreateHelper.tokenField.get(activity);
                        if (token != null) {
                           Object activityThread = RecreateHelper.activityThreadField.get(activity);
                           if (activityThread != null) {
                              Application application = activity.getApplication();
                              RecreationCallbacks callbacks = new RecreationCallbacks(activity);
                              // Callbacks are registered before the relaunch so they see the
                              // lifecycle events it causes.
                              application.registerActivityLifecycleCallbacks(callbacks);
                              handler.post(new PostedAction(2, callbacks, token));
                              try {
                                 if (sdk == 26 || sdk == 27) {
                                    Integer zero = 0;
                                    Boolean no = Boolean.FALSE;
                                    Boolean notPreserved = no;
                                    relaunchMethod.invoke(activityThread, token, null, null, zero, no, null, null, no, notPreserved);
                                 } else {
                                    activity.recreate();
                                 }
                              } finally {
                                 // Posted in finally so it runs even if invoke throws.
                                 handler.post(new PostedAction(3, application, callbacks));
                              }
                              return;
                           }
                        }
                     } catch (Throwable e) {
                     }
                  }
                  // Used when the token or activity thread is null, or when reflection fails.
                  activity.recreate();
               }
               return;
            }
         case 1:
            {
               // Startup steps each run in their own try, so one failing step never skips the
               // later ones. Failures are dropped silently.
               Context context = (AngApplication) this.target;
               AngApplication instance = AngApplication.instance;
               try {
                  CloseableUtils.initialize(context);
               } catch (Throwable e) {}
               try {
                  ChannelFactory.setUp(context);
               } catch (Throwable e) {}
               try {
                  PerAppProxyDefaults.autoApplyRuApps(context);
               } catch (Throwable e) {}
               try {
                  CloseableUtils.loadDefaults(context);
                  CloseableUtils.applyDefaults(context);
               } catch (Throwable e) {}
               try {
                  Map geoAssetUrls = GeoAssetsUpdater.geoAssetUrls;
                  CloseableUtils.prepareAssets(context);
               } catch (Throwable e) {}
               try {
                  DrawableUtils.prepare(context);
               } catch (Throwable e) {}
               try {
                  FastConnectMessagingService.Companion.ensureChannel(context);
                  CabinetApi api = new CabinetApi(context);
                  // The messaging token is fetched only for a logged-in user and is uploaded on
                  // success.
                  if (api.isLoggedIn()) {
                     Task token = FirebaseMessaging.getInstance().getToken();
                     TokenUploadCallback uploadCallback = new TokenUploadCallback(4, context, api);
                     token.addOnSuccessListener(new MultiTypeDelegate(7, uploadCallback)).addOnFailureListener(new LogFailureListener(7));
                  }
               } catch (Throwable e) {}
               try {
                  boolean enabled = CrashReporter.enabled;
                  Context applicationContext = context.getApplicationContext();
                  new Thread(new BackgroundTask(applicationContext, 3)).start();
                  CrashReporter.reportLastExitInfo(context);
               } catch (Throwable e) {}
               return;
            }
         case 2:
            {
               // Frame callback for spring animations. The scheduler is reached through the
               // target's owner.
               FrameAnimationScheduler scheduler = (FrameAnimationScheduler) ((FrameAnimationScheduler) this.target).owner.target;
               long uptimeMillis = SystemClock.uptimeMillis();
               ArrayList animations = scheduler.animations;
               long currentTime = SystemClock.uptimeMillis();
               // Size is read on every pass. Finished animators are set to null rather than
               // removed, so indices stay valid during the loop.
               for (int index = 0; index < animations.size(); index++) {
                  SpringAnimator animator = (SpringAnimator) animations.get(index);
                  if (animator != null) {
                     DelayMap delays = scheduler.delayedStartTimes;
                     Long startTime = (Long) delays.get(animator);
                     if (startTime != null) {
                        // A delayed animator is skipped until its start time has passed. After
                        // that its entry is dropped.
                        if (startTime >= currentTime) {
                           continue;
                        }
                        delays.remove(animator);
                     }
                     long lastFrameTime = animator.lastFrameTime;
                     // A lastFrameTime of 0 marks the first frame: only the time is recorded and
                     // the current value applied, with no spring step.
                     if (lastFrameTime == 0L) {
                        animator.lastFrameTime = uptimeMillis;
                        animator.setPropertyValue(animator.value);
                     } else {
                        animator.lastFrameTime = uptimeMillis;
                        float durationScale = SpringAnimator.getScheduler().durationScale;
                        // A scale of 0 gives a huge delta so the spring settles in one step. For
                        // example, 16 ms elapsed at scale 0.5 gives a delta of 32.
                        long deltaTime = durationScale == 0.0F ? 2147483647L : (long) ((uptimeMillis - lastFrameTime) / durationScale);
                        boolean endRequested = animator.endRequested;
                        float pendingPosition = animator.pendingPosition;
                        int finished;
                        // An end request jumps to the final position, taking a pending position
                        // first, and stops the motion.
                        if (endRequested) {
                           if (pendingPosition != Float.MAX_VALUE) {
                              animator.spring.finalPosition = pendingPosition;
                              animator.pendingPosition = Float.MAX_VALUE;
                           }
                           animator.value = (float) animator.spring.finalPosition;
                           animator.velocity = 0.0F;
                           animator.endRequested = false;
                           finished = 1;
                        } else {
                           SpringForceModel spring = animator.spring;
                           float value = animator.value;
                           float velocity = animator.velocity;
                           // A pending target splits the step: half toward the old target, then
                           // half toward the new one. A delta of 33 runs as 16 + 16, so integer
                           // division drops 1 ms.
                           if (pendingPosition != Float.MAX_VALUE) {
                              long halfDelta = deltaTime / 2L;
                              MassState halfState = spring.updateValues(value, velocity, halfDelta);
                              SpringForceModel updatedSpring = animator.spring;
                              updatedSpring.finalPosition = animator.pendingPosition;
                              animator.pendingPosition = Float.MAX_VALUE;
                              MassState fullState = updatedSpring.updateValues(halfState.value, halfState.velocity, halfDelta);
                              animator.value = fullState.value;
                              animator.velocity = fullState.velocity;
                           } else {
                              MassState state = spring.updateValues(value, velocity, deltaTime);
                              animator.value = state.value;
                              animator.velocity = state.velocity;
                           }
                           // The value is clamped to [minValue, maxValue] before the settle test.
                           float clampedValue = animator.value = Math.min(animator.value = Math.max(animator.value, animator.minValue), animator.maxValue);
                           float currentVelocity = animator.velocity;
                           SpringForceModel currentSpring = animator.spring;
                           // Finished only when both velocity and distance to the target are under
                           // their thresholds; the value then snaps to the target.
                           if (!(Math.abs(currentVelocity) < currentSpring.velocityThreshold) || !(Math.abs(clampedValue - (float) currentSpring.finalPosition) < currentSpring.valueThreshold)) {
                              finished = 0;
                           } else {
                              animator.value = (float) animator.spring.finalPosition;
                              animator.velocity = 0.0F;
                              finished = 1;
                           }
                        }
                        // Clamped again because the end-request path skips the clamp above.
                        animator.setPropertyValue(animator.value = Math.max(animator.value = Math.min(animator.value, animator.maxValue), animator.minValue));
                        if (finished != 0) {
                           ArrayList endListeners = animator.endListeners;
                           animator.running = false;
                           FrameAnimationScheduler owningScheduler = SpringAnimator.getScheduler();
                           owningScheduler.delayedStartTimes.remove(animator);
                           ArrayList scheduled = owningScheduler.animations;
                           int indexOf = scheduled.indexOf(animator);
                           // The slot is nulled rather than removed, since the outer loop is still
                           // iterating.
                           if (indexOf >= 0) {
                              scheduled.set(indexOf, null);
                              owningScheduler.listDirty = true;
                           }
                           animator.lastFrameTime = 0L;
                           animator.startValueSet = false;
                           // Null listener slots are skipped here and purged afterwards. Every
                           // listener is cast to TransitionEndListener.
                           for (int listenerIndex = 0; listenerIndex < endListeners.size(); listenerIndex++) {
                              if (endListeners.get(listenerIndex) != null) {
                                 EndListener listener = (EndListener) endListeners.get(listenerIndex);
                                 float endValue = animator.value;
                                 SeekController controller = ((TransitionEndListener) listener).controller;
                                 EventKind onEnd = TransitionEvents.ON_END;
                                 TransitionBase transition = controller.transition;
                                 // An end value below 1 jumps the transition to its total duration
                                 // and notifies the clone parent. Otherwise ON_END goes to the
                                 // transition itself.
                                 if (endValue < 1.0F) {
                                    long totalDurationMillis = transition.getTotalDurationMillis();
                                    TransitionBase first = ((TransitionGroup) transition).getTransitionAt(0);
                                    TransitionBase cloneParent = first.mCloneParent;
                                    first.mCloneParent = null;
                                    transition.setCurrentPlayTimeMillis(-1L, controller.currentPlayTime);
                                    transition.setCurrentPlayTimeMillis(totalDurationMillis, -1L);
                                    controller.currentPlayTime = totalDurationMillis;
                                    SplashFadeTask resetAction = controller.resetAction;
                                    if (resetAction != null) {
                                       resetAction.run();
                                    }
                                    transition.mAnimators.clear();
                                    if (cloneParent != null) {
                                       cloneParent.notifyListeners(onEnd, true);
                                    }
                                 } else {
                                    transition.notifyListeners(onEnd, false);
                                 }
                              }
                           }
                           // Removal runs in reverse so removing one entry does not shift the
                           // indices still to visit.
                           for (int listenerIndex = endListeners.size() - 1; listenerIndex >= 0; listenerIndex--) {
                              if (endListeners.get(listenerIndex) == null) {
                                 endListeners.remove(listenerIndex);
                              }
                           }
                        }
                     }
                  }
               }
               // Compaction happens only after the loop. The scale listener is unregistered only
               // on SDK 33 and up, once nothing is left.
               if (scheduler.listDirty) {
                  for (int index = animations.size() - 1; index >= 0; index--) {
                     if (animations.get(index) == null) {
                        animations.remove(index);
                     }
                  }
                  if (animations.size() == 0 && Build.VERSION.SDK_INT >= 33) {
                     scheduler.scaleListener.unregister();
                  }
                  scheduler.listDirty = false;
               }
               // The frame loop stops by not re-posting once no animations remain.
               if (animations.size() > 0) {
                  RatingBarHelper frameProvider = scheduler.frameProvider;
                  SplashEndAction frameCallback = scheduler.frameCallback;
                  ((Choreographer) frameProvider.choreographer).postFrameCallback(new FrameCallbackAdapter(frameCallback));
               }
               return;
            }
         case 3:
            {
               // Completes with null at most once, because the completer is cleared after use.
               CompletionHolder holder = (CompletionHolder) this.target;
               ResultCompleter completer = (ResultCompleter) holder.completer;
               if (completer != null) {
                  completer.setResult(null);
                  holder.completer = null;
               }
               return;
            }
         case 4:
            {
               CameraController camera = (CameraController) this.target;
               camera.configAndCloseRequested = false;
               camera.configAndClosePending = false;
               camera.debugLog("OpenCameraConfigAndClose is done, state: ".concat(FieldDescriptors.stateName(camera.state)));
               int stateOrdinal = FieldDescriptors.ordinalOf(camera.state);
               // Ordinals 1 and 4 finish the close, which expects no closing sessions. Ordinal 6
               // reports an error or retries the open. Any other ordinal is only logged.
               if (stateOrdinal != 1 && stateOrdinal != 4) {
                  if (stateOrdinal != 6) {
                     camera.debugLog("OpenCameraConfigAndClose finished while in state: ".concat(FieldDescriptors.stateName(camera.state)));
                  } else {
                     int errorCode = camera.errorCode;
                     if (errorCode != 0) {
                        camera.debugLog("OpenCameraConfigAndClose in error: ".concat(CameraController.errorName(errorCode)));
                        camera.stateCallback.onErrorState();
                     } else {
                        camera.tryOpen(false);
                     }
                  }
               } else {
                  Compare.check(camera.closingSessions.isEmpty(), null);
                  camera.finishClose();
               }
               return;
            }
         case 5:
            ((CameraDevice) this.target).close();
            return;
         case 6:
            {
               ReopenTask task = (ReopenTask) this.target;
               // A cancelled task does nothing. Otherwise the camera state must be 6 or 7.
               if (!task.cancelled) {
                  Compare.check(task.reopenScheduler.camera.state == 7 || task.reopenScheduler.camera.state == 6, null);
                  boolean forceOpen = task.reopenScheduler.shouldForceOpen();
                  CameraController camera = task.reopenScheduler.camera;
                  if (forceOpen) {
                     camera.forceOpen(true);
                  } else {
                     camera.tryOpen(true);
                  }
               }
               return;
            }
         case 7:
            ServiceUtils.release(((ResourceHolder) this.target).resource);
            return;
         case 8:
            {
               CameraOpenTask task = (CameraOpenTask) this.target;
               // The state is checked again because it may have changed since this was scheduled.
               if (task.camera.state == 4) {
                  task.camera.tryOpen(false);
               }
               return;
            }
         case 9:
            {
               CameraRetryTask task = (CameraRetryTask) this.target;
               if (task.camera.state == 9) {
                  task.camera.retryOpen();
               }
               return;
            }
         case 10:
            {
               BatchQueue queue = (BatchQueue) this.target;
               // pending is cleared in finally so a throwing process cannot hand the same batch
               // over again. All of this runs under the lock.
               synchronized (queue.lock) {
                  if (!queue.pending.isEmpty()) {
                     try {
                        queue.process(queue.pending);
                     } finally {
                        queue.pending.clear();
                     }
                  }
               }
               return;
            }
         case 11:
            for (SelfNotifier notifier : (LinkedHashSet<SelfNotifier>) this.target) {
               notifier.dispatch(notifier);
            }
            return;
         case 12:
            CarouselLayoutManager.n((CarouselLayoutManager) this.target);
            return;
         case 13:
            {
               PendingRunner runner = (PendingRunner) this.target;
               Runnable runnable = runner.pendingRunnable;
               // If the runnable throws it stays set, because the clear comes after run.
               if (runnable != null) {
                  runnable.run();
                  runner.pendingRunnable = null;
               }
               return;
            }
         case 14:
            ScheduledWork.execute((ScheduledWork) this.target);
            return;
         case 15:
            {
               CleanupAction action = (CleanupAction) ((Emitter) this.target).action;
               if (action != null) {
                  action.invoke();
               }
               return;
            }
         case 16:
            ViewUtils.setVisibility(4, (ArrayList) this.target);
            return;
         case 17:
            {
               androidx.fragment.app.g controller = (androidx.fragment.app.g) this.target;
               androidx.fragment.app.y.J(2);
               ArrayList entries = controller.c;
               // Size is captured once, so entries added during the loop are not visited.
               int size = entries.size();
               int index = 0;
               while (index < size) {
                  Object entry = entries.get(index);
                  index++;
                  ((EffectEntry) entry).listener.onComplete(controller);
               }
               return;
            }
         case 18:
            ((ClosableResource) this.target).close();
            return;
         case 19:
            {
               SerialWorker worker = (SerialWorker) this.target;
               // The flag is set before draining so the drain sees the worker as stopped.
               worker.stopped = true;
               worker.drain();
               return;
            }
         case 20:
            {
               ((ListenableResult) this.target).cancel(true);
               return;
            }
         case 21:
            {
               QueueWorker worker = (QueueWorker) this.target;
               // The flag is set before draining so the drain sees the worker as closed.
               worker.closed = true;
               worker.drain();
               return;
            }
         case 22:
            {
               AbstractMap map = (WorkerMap) ((ComponentHost) this.target).workers;
               if (map != null) {
                  for (Worker worker : (Collection<Worker>) map.values()) {
                     worker.stop();
                  }
               }
               return;
            }
         case 23:
            FastConnectMainActivity.runRealPingMeasure((FastConnectMainActivity) this.target);
            return;
         case 24:
            FastConnectSplashActivity.openMainAndFinish((FastConnectSplashActivity) this.target);
            return;
         case 25:
            FirebaseInstallations.d((FirebaseInstallations) this.target);
            return;
         case 26:
            this.buildEmojiFont();
            return;
         case 27:
            {
               Iterator iterator = ((androidx.fragment.app.y) this.target).n.iterator();
               // Only non-emptiness matters. notifyChanged runs once no matter how many entries
               // there are.
               if (iterator.hasNext()) {
                  iterator.next();
                  ErrorHandler.notifyChanged();
               }
               return;
            }
         case 28:
            {
               ((ScheduledFuture) this.target).cancel(true);
               return;
            }
         // Any kind above 28 completes the target with null.
         default:
            {
               ((ResultCompleter) this.target).setResult(null);
               return;
            }
      }
   }
}
