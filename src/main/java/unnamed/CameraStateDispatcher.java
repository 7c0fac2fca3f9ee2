/*
 * Runnable that delivers one camera2 device state event to the CameraDevice.StateCallback held in
 * a StateCallbackWrapper's callback field, passing along the stored CameraDevice. The kind code
 * picks the event: 0 is onClosed, 1 is onDisconnected, and any other value is onOpened.
 */
package unnamed;

import android.hardware.camera2.CameraDevice;

public final class CameraStateDispatcher implements Runnable {

    public final int kind;

    public final StateCallbackWrapper owner;

    public final CameraDevice device;

    public CameraStateDispatcher(StateCallbackWrapper wrapper, CameraDevice cameraDevice, int kind) {
        this.kind = kind;

        this.owner = wrapper;
        this.device = cameraDevice;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        CameraDevice cameraDevice = this.device;
        StateCallbackWrapper wrapper = this.owner;
        switch(kind) {
            case 0:
                ((CameraDevice.StateCallback)wrapper.callback).onClosed(cameraDevice);
                return;
            case 1:
                ((CameraDevice.StateCallback)wrapper.callback).onDisconnected(cameraDevice);
                return;
            // Every kind other than 0 and 1 falls here, so any unexpected code is reported as an
            // open.
            default:
                ((CameraDevice.StateCallback)wrapper.callback).onOpened(cameraDevice);
                return;
        }
    }
}
