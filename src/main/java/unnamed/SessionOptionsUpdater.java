/*
 * Installs a new completer on a capture-options controller and, if the controller is active,
 * submits an asynchronous session-config update. Any earlier completer is failed with
 * UpdateCanceledException before it is replaced, so only the latest caller waits on the outcome.
 * The update task runs on the camera control's executor. When its future finishes, a listener
 * built from the controller runs on the controller's executor. Both mode branches run the same
 * steps.
 */
package unnamed;

public final class SessionOptionsUpdater
implements Runnable {
    public final int mode;
    public final CaptureOptionsController controller;
    public final FutureCompleter callback;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                // This stays true while the controller is inactive and is cleared only after an
                // update has been submitted.
                this.controller.pendingUpdate = true;
                UpdateCanceledException canceledException = new UpdateCanceledException("Camera2CameraControl was updated with new options.");
                FutureCompleter previous = (FutureCompleter)this.controller.completer;
                // Failing the old completer first means a caller whose options were superseded
                // gets UpdateCanceledException rather than a result.
                if (previous != null) {
                    previous.setException(canceledException);
                    this.controller.completer = null;
                }
                this.controller.completer = this.callback;
                if (this.controller.active) {
                    CameraControlCore cameraControl = (CameraControlCore)this.controller.cameraControl;
                    cameraControl.getClass();
                    // The future is built by hand: the completer gets a cancellation result and a
                    // link back to its future before the task is submitted, so the task can
                    // complete it.
                    FutureCompleter completer = new FutureCompleter();
                    completer.cancellationFuture = new SettableResult();
                    CompleterFuture future = new CompleterFuture(completer);
                    completer.future = future;
                    // The tag starts as a class object and becomes a descriptive string only if
                    // submission succeeds.
                    completer.tag = FieldDescriptors.class;
                    try {
                        cameraControl.executor.execute(new SplashFadeTask(2, cameraControl, completer));
                        completer.tag = "updateSessionConfigAsync";
                    } catch (Exception exception) {
                        // If the executor rejects the task, the future is failed here, so it still
                        // completes and the listener below still fires.
                        future.failWith(exception);
                    }
                    // The listener is attached whether submission succeeded or failed.
                    CloseableUtils.nonCancelling(future).addListener(new SplashEndAction(3, this.controller), (SerialExecutor)this.controller.executor);
                    this.controller.pendingUpdate = false;
                }
                return;
            }
            default: {
                this.controller.pendingUpdate = true;
                UpdateCanceledException canceledException = new UpdateCanceledException("Camera2CameraControl was updated with new options.");
                FutureCompleter previous = (FutureCompleter)this.controller.completer;
                if (previous != null) {
                    previous.setException(canceledException);
                    this.controller.completer = null;
                }
                this.controller.completer = this.callback;
                if (this.controller.active) {
                    CameraControlCore cameraControl = (CameraControlCore)this.controller.cameraControl;
                    cameraControl.getClass();
                    FutureCompleter completer = new FutureCompleter();
                    completer.cancellationFuture = new SettableResult();
                    CompleterFuture future = new CompleterFuture(completer);
                    completer.future = future;
                    completer.tag = FieldDescriptors.class;
                    try {
                        cameraControl.executor.execute(new SplashFadeTask(2, cameraControl, completer));
                        completer.tag = "updateSessionConfigAsync";
                    } catch (Exception exception) {
                        future.failWith(exception);
                    }
                    CloseableUtils.nonCancelling(future).addListener(new SplashEndAction(3, this.controller), (SerialExecutor)this.controller.executor);
                    this.controller.pendingUpdate = false;
                }
                return;
            }
        }
    }

    public SessionOptionsUpdater(CaptureOptionsController controller, FutureCompleter callback, int mode) {
        this.mode = mode;
        this.controller = controller;
        this.callback = callback;
    }
}
