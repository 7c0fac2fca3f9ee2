/*
 * Applies a deferred boolean update to one of several targets chosen by mode: ambient light and
 * camera-instance helpers, a camera control state, a camera handle, or a view helper. When a
 * control state becomes active with an update pending, a session-config update is sent to the
 * controller's executor, and a follow-up runs on the control's serial executor. When it becomes
 * inactive, any pending completer is failed with an exception. For the camera handle, the flag is
 * stored, and the camera is opened when the flag is true and the handle's state equals 4.
 */
package unnamed;

import android.view.View;

import com.google.android.material.internal.ViewUtils;
import com.google.zxing.client.android.AmbientLightManager;
import com.journeyapps.barcodescanner.camera.CameraInstance;

public final class DeferredActionRunnable implements Runnable {

    public final int mode;

    public final Object target;

    public final boolean flag;

    public DeferredActionRunnable(Object target, boolean flag, int mode) {
        this.mode = mode;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        boolean flag = this.flag;
        Object target = this.target;
        switch (mode) {
            case 0:
                AmbientLightManager.a((AmbientLightManager) target, flag);
                return;
            case 1:
                CameraControlState controlState = (CameraControlState) target;
                // Nothing happens when the flag already matches the active value, so posting the
                // same value twice has no effect.
                if (controlState.active != flag) {
                    controlState.active = flag;
                    if (flag) {
                        // An update starts only when one is marked pending; the mark is cleared
                        // after scheduling, even if submitting the task failed.
                        if (controlState.updatePending) {
                            CameraController controller = (CameraController) controlState.controller;
                            // The completer and its future are linked both ways before the task is
                            // submitted, so the task can complete the future.
                            FutureCompleter completer = new FutureCompleter();
                            completer.result = new ResultFuture();
                            CompleterFuture future = new CompleterFuture(completer);
                            completer.future = future;
                            completer.tag = SessionConfigUpdate.class;
                            try {
                                controller.executor.execute(new DeferredPairTask(2, controller, completer));
                                completer.tag = "updateSessionConfigAsync";
                            } catch (Exception e) {
                                future.setFailure(e);
                            }
                            FutureUtils.detachCancellation(future).addListener(new DeferredTask(3, controlState), (SerialExecutor) controlState.executor);
                            controlState.updatePending = false;
                            return;
                        }
                        return;
                    }
                    // Going inactive fails the outstanding completer, if there is one, and clears
                    // it so it is not failed twice.
                    CameraControlException exception = new CameraControlException("The camera control has became inactive.");
                    FutureCompleter pending = (FutureCompleter) controlState.pendingCompleter;
                    if (pending != null) {
                        pending.setException(exception);
                        controlState.pendingCompleter = null;
                        return;
                    }
                    return;
                }
                return;
            case 2:
                CameraHandle cameraHandle = (CameraHandle) target;
                cameraHandle.available = flag;
                if (flag && cameraHandle.state == 4) {
                    cameraHandle.openCamera(false);
                    return;
                }
                return;
            case 3:
                CameraInstance.a((CameraInstance) target, flag);
                return;
            default:
                ViewUtils.a((View) target, flag);
                return;
        }
    }
}
