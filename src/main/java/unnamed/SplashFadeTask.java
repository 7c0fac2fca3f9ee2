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
 * arg2 depend on it. Any unlisted caseId runs the final default branch.
 */
public final class SplashFadeTask implements Runnable {
    public final Object arg1;
    public final Object arg2;
    public final int caseId;

    /**
     * Always runs case 14, applying the rect to the view.
     */
    public SplashFadeTask(ViewBoundsHelper viewBoundsHelper, View view, Rect rect) {
        this.caseId = 14;
        this.arg1 = view;
        this.arg2 = rect;
    }

    public SplashFadeTask(int i, Object obj, Object obj2) {
        this.caseId = i;
        this.arg1 = obj;
        this.arg2 = obj2;
    }

    @Override
    public final void run() {
        int defaultDns = this.caseId;
        Object obj = this.arg1;
        Object obj2 = this.arg2;
        int i = 0;
        switch (defaultDns) {
            case 0:
                ResultItem resultItem = (ResultItem) obj;
                ((ValueConsumer) obj2).accept(resultItem);
                return;
            case 1:
                WorkSpecState workSpecState = (WorkSpecState) obj;
                Runnable runnable = (Runnable) obj2;
                // The finally block reports the task done even when the runnable throws; the
                // exception still propagates.
                try {
                    runnable.run();
                    return;
                } finally {
                    workSpecState.onTaskDone();
                }
            case 2:
                CameraControls cameraControls = (CameraControls) obj;
                FutureCompleter completer = (FutureCompleter) obj2;
                // The id is taken before the listener is registered; the new future completes when
                // a session update with that id is seen.
                long s = cameraControls.nextSessionUpdateId();
                FutureCompleter completer2 = new FutureCompleter();
                completer2.cancellation = new SettableResult();
                ListenableResult listenableResult = new ListenableResult(completer2);
                completer2.future = listenableResult;
                completer2.tag = ViewFactory.class;
                try {
                    cameraControls.addSessionListener(new SessionUpdateListener(s, completer2));
                    completer2.tag = "waitForSessionUpdateId:" + s;
                } catch (Exception e) {
                    listenableResult.fail(e);
                }
                // The result is forwarded to the caller's completer on an immediate executor.
                CloseableUtils.propagate(true, listenableResult, completer, CloseableUtils.immediateExecutor());
                return;
            case 3:
                CameraControls cameraControls2 = (CameraControls) obj;
                CaptureCallback captureCallback = (CaptureCallback) obj2;
                // The callback and its executor are removed together so the set and the map stay
                // in step.
                CaptureCallbackSet callbackSet = cameraControls2.callbackSet;
                ((HashSet) callbackSet.callbacks).remove(captureCallback);
                ((ArrayMap) callbackSet.executors).remove(captureCallback);
                return;
            case 4:
                CaptureResultDispatcher dispatcher = (CaptureResultDispatcher) obj;
                TotalCaptureResult totalCaptureResult = (TotalCaptureResult) obj2;
                // Matches are collected first and removed after the loop; removing while iterating
                // would throw ConcurrentModificationException.
                HashSet hashSet = new HashSet();
                HashSet hashSet2 = (HashSet) dispatcher.checks;
                Iterator it = hashSet2.iterator();
                while (it.hasNext()) {
                    CaptureResultCheck check = (CaptureResultCheck) it.next();
                    if (check.matches(totalCaptureResult)) {
                        hashSet.add(check);
                    }
                }
                if (!hashSet.isEmpty()) {
                    hashSet2.removeAll(hashSet);
                    return;
                }
                return;
            case 5:
                Surface surface = (Surface) obj;
                SurfaceTexture surfaceTexture = (SurfaceTexture) obj2;
                // The Surface is released before the SurfaceTexture it was created on.
                surface.release();
                surfaceTexture.release();
                return;
            case 6:
                CameraController controller = (CameraController) obj;
                FutureCompleter completer3 = (FutureCompleter) obj2;
                DnsRequest dnsRequest = controller.pendingRequest;
                // With no pending request the answer is false, without asking the tracker.
                if (dnsRequest == null) {
                    completer3.complete(Boolean.FALSE);
                    return;
                } else {
                    completer3.complete(Boolean.valueOf(controller.useCaseTracker.isActive(CameraController.requestId(dnsRequest))));
                    return;
                }
            case 7:
                CameraController controller2 = (CameraController) obj;
                String str = (String) obj2;
                controller2.debugLog("Use case " + str + " INACTIVE");
                LinkedHashMap linkedHashMap = controller2.useCaseTracker.attachInfos;
                // An entry is dropped only when it is neither active nor attached; the session is
                // updated in every case, even for an unknown id.
                if (linkedHashMap.containsKey(str)) {
                    UseCaseAttachInfo attachInfo = (UseCaseAttachInfo) linkedHashMap.get(str);
                    attachInfo.active = false;
                    if (!attachInfo.attached) {
                        linkedHashMap.remove(str);
                    }
                }
                controller2.updateSession();
                return;
            case 8:
                ((StateObserver) obj).onChanged((StateEvent) obj2);
                return;
            case 9:
                CameraInstance.d((CameraInstance) obj, (CameraParametersCallback) obj2);
                return;
            case 10:
                WorkScheduler workScheduler = (WorkScheduler) obj;
                String uuid = ((UUID) obj2).toString();
                // Throws NullPointerException early if the UUID string is null.
                uuid.getClass();
                BindServiceHelper.cancelWork(workScheduler, uuid);
                return;
            case 11:
                WorkDatabase workDatabase = (WorkDatabase) obj;
                WorkScheduler workScheduler2 = (WorkScheduler) obj2;
                // Cancels each id returned by the query, then stores the wall-clock time of this
                // cancel-all.
                List<String> list = (List) ChannelFactory.runQuery(workDatabase.x().a, true, false, new ProgressCallback(14));
                Iterator<String> it2 = list.iterator();
                while (it2.hasNext()) {
                    BindServiceHelper.cancelWork(workScheduler2, it2.next());
                }
                // Only null-checks the clock; the stored time comes from System.currentTimeMillis.
                workScheduler2.config.clock.getClass();
                PreferenceEntry preferenceEntry = new PreferenceEntry("last_cancel_all_time_ms", Long.valueOf(System.currentTimeMillis()));
                workDatabase.s().b(preferenceEntry);
                return;
            case 12:
                androidx.fragment.app.t owner = (androidx.fragment.app.t) obj;
                RunnableHolder runnableHolder = (RunnableHolder) obj2;
                // The observer is registered when this task runs, not when it is built.
                owner.getLifecycle().addObserver(new LifecycleObserverAdapter(0, runnableHolder, owner));
                return;
            case 13:
                // Every callback gets the same state, in list order.
                Iterator it3 = ((List) obj).iterator();
                while (it3.hasNext()) {
                    ((ProbeCallback) it3.next()).onState(((ProbeSubscriptionState) obj2).state);
                }
                return;
            case 14:
                ViewBoundsHelper.applyBounds((View) obj, (Rect) obj2);
                return;
            case 15:
                androidx.fragment.app.g effectsController = (androidx.fragment.app.g) obj;
                ViewGroup viewGroup = (ViewGroup) obj2;
                // Throws early on a null container; operations whose fragment has no view are
                // skipped.
                viewGroup.getClass();
                ArrayList arrayList = effectsController.c;
                // The size is read once, before the loop starts.
                int size = arrayList.size();
                while (i < size) {
                    Object obj3 = arrayList.get(i);
                    i++;
                    androidx.fragment.app.f0 operation = ((OperationInfo) obj3).operation;
                    View view = operation.c.getView();
                    if (view != null) {
                        StringConcat.applyState(operation.a, view, viewGroup);
                    }
                }
                return;
            case 16:
                SingleSurfaceProcessor processor = (SingleSurfaceProcessor) obj;
                OutputSurfaceRequest outputRequest = (OutputSurfaceRequest) obj2;
                // The renderer is given the surface before it is recorded, so the closer can look
                // it up later.
                Surface outputSurface = outputRequest.getSurface(processor.executor, new SurfaceCloser(1, processor, outputRequest));
                processor.renderer.registerOutputSurface(outputSurface);
                processor.outputSurfaces.put(outputRequest, outputSurface);
                return;
            case 17:
                SingleSurfaceProcessor processor2 = (SingleSurfaceProcessor) obj;
                InputSurfaceRequest inputRequest = (InputSurfaceRequest) obj2;
                // The input count is raised before the GL checks; the checks require an
                // initialized renderer and the GL thread.
                processor2.inputSurfaceCount++;
                SingleGlRenderer renderer = processor2.renderer;
                GlChecks.requireInitialized(renderer.initialized, true);
                GlChecks.requireGlThread(renderer.glThread);
                SurfaceTexture surfaceTexture2 = new SurfaceTexture(renderer.textureId);
                // The input texture wraps the renderer's texture id and is sized to the requested
                // resolution.
                surfaceTexture2.setDefaultBufferSize(inputRequest.resolution.getWidth(), inputRequest.resolution.getHeight());
                Surface surface2 = new Surface(surfaceTexture2);
                ExecutorHandle executor = processor2.executor;
                inputRequest.setTransformationListener(executor, new TransformUpdateListener(2, processor2, inputRequest));
                inputRequest.provideSurface(surface2, executor, new SurfaceReleaseCallback(processor2, inputRequest, surfaceTexture2, surface2));
                // The frame listener is attached last, after the surface has been provided.
                surfaceTexture2.setOnFrameAvailableListener(processor2, processor2.handler);
                return;
            case 18:
                ManagedSurface managedSurface = (ManagedSurface) obj;
                String str2 = (String) obj2;
                try {
                    // Blocks until the surface's termination future completes; on success the
                    // active count drops by one.
                    managedSurface.terminationFuture.get();
                    managedSurface.logCounts("Surface terminated", ManagedSurface.activeCount.decrementAndGet(), ManagedSurface.totalCount.get());
                    return;
                } catch (Exception e2) {
                    // The stack trace captured at creation is logged; the state is read under the
                    // lock and rethrown with the cause.
                    TextHelperBase.logWarning("DeferrableSurface", "Unexpected surface termination for " + managedSurface + "\nStack Trace:\n" + str2);
                    synchronized (managedSurface.lock) {
                        Object[] objArr = {managedSurface, managedSurface.closed, Integer.valueOf(managedSurface.useCount)};
                        throw new IllegalArgumentException(String.format("DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.", objArr), e2);
                    }
                }
            case 19:
                DispatchQueue.a((DispatchQueue) obj, (Runnable) obj2);
                return;
            case 20:
                DualSurfaceProcessor dualProcessor = (DualSurfaceProcessor) obj;
                InputSurfaceRequest inputRequest2 = (InputSurfaceRequest) obj2;
                dualProcessor.inputSurfaceCount++;
                DualGlRenderer dualRenderer = dualProcessor.renderer;
                boolean z = inputRequest2.primary;
                Size size2 = inputRequest2.resolution;
                GlChecks.requireInitialized(dualRenderer.initialized, true);
                GlChecks.requireGlThread(dualRenderer.glThread);
                // The primary input binds the primary texture id; any other input binds the
                // secondary id.
                SurfaceTexture surfaceTexture3 = new SurfaceTexture(z ? dualRenderer.primaryTextureId : dualRenderer.secondaryTextureId);
                surfaceTexture3.setDefaultBufferSize(size2.getWidth(), size2.getHeight());
                Surface surface3 = new Surface(surfaceTexture3);
                inputRequest2.provideSurface(surface3, dualProcessor.executor, new DualSurfaceReleaseCallback(dualProcessor, surfaceTexture3, surface3));
                if (z) {
                    dualProcessor.primaryTexture = surfaceTexture3;
                    return;
                } else {
                    dualProcessor.secondaryTexture = surfaceTexture3;
                    // Only the secondary texture gets a frame listener, so only its frames call
                    // the processor.
                    surfaceTexture3.setOnFrameAvailableListener(dualProcessor, dualProcessor.handler);
                    return;
                }
            case 21:
                DualSurfaceProcessor dualProcessor2 = (DualSurfaceProcessor) obj;
                OutputSurfaceRequest outputRequest2 = (OutputSurfaceRequest) obj2;
                // Same steps as case 16, for the dual processor.
                Surface outputSurface2 = outputRequest2.getSurface(dualProcessor2.executor, new SurfaceCloser(2, dualProcessor2, outputRequest2));
                dualProcessor2.renderer.registerOutputSurface(outputSurface2);
                dualProcessor2.outputSurfaces.put(outputRequest2, outputSurface2);
                return;
            case 22:
                FastConnectSplashActivity.fadeOutView((ImageView) obj, (FastConnectSplashActivity) obj2);
                return;
            case 23:
                ((ContextTarget) obj).applyContext((CoroutineContext2) obj2);
                return;
            case 24:
                ((SuspendFunction) obj).release();
                // The first function is released unconditionally; the second may be null.
                SuspendFunction suspendFunction = (SuspendFunction) obj2;
                if (suspendFunction != null) {
                    suspendFunction.release();
                    return;
                }
                return;
            case 25:
                ImageDownload.a((ImageDownload) obj, (TaskCompletionSource) obj2);
                return;
            case 26:
                JobService jobService = (JobInfoSchedulerService) obj;
                JobParameters jobParameters = (JobParameters) obj2;
                int i2 = JobInfoSchedulerService.A;
                // A false value tells the scheduler not to reschedule this job.
                jobService.jobFinished(jobParameters, false);
                return;
            case 27:
                ((MutableLiveData) ((RatingBarHelper) obj).liveData).removeObserver((ForwardingObserver) obj2);
                return;
            case 28:
                ForwardingObserver forwardingObserver = (ForwardingObserver) obj;
                PendingValue pendingValue = (PendingValue) obj2;
                // Checked when the task runs: if the observer went inactive first, the value is
                // dropped.
                if (forwardingObserver.active.get()) {
                    pendingValue.getClass();
                    forwardingObserver.target.n(pendingValue.value);
                }
                return;
            default:
                OutcomeValue outcomeValue = (OutcomeValue) obj;
                ((ValueConsumer) obj2).accept(outcomeValue);
                return;
        }
    }
}
