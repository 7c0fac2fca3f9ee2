/*
 * Tracks the camera zoom ratio, writes it into each capture request, and completes a pending
 * future once a capture result shows the requested ratio. setZoomRatio swaps in a new completer
 * and fails the previous one. reset returns the ratio to 1.0 and fails any pending completer.
 */
package unnamed;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Range;

public final class ZoomControl implements ZoomHandler {
    /**
     * Pending future for the latest zoom request, or null; it is completed, failed or replaced,
     * then cleared.
     */
    public FutureCompleter completer;
    public boolean isSupported = false;
    public final Range zoomRange;
    public float zoomRatio = 1.0f;
    public float appliedZoomRatio = 1.0f;

    public ZoomControl(CameraCharacteristicsWrapper characteristics) {
        this.zoomRange = (Range) characteristics.get(CoroutineErrors.zoomRangeKey());
        this.isSupported = characteristics.isSupported();
    }

    @Override
    public final float getMaxZoomRatio() {
        return ((Float) this.zoomRange.getUpper()).floatValue();
    }

    @Override
    public final float getMinZoomRatio() {
        return ((Float) this.zoomRange.getLower()).floatValue();
    }

    @Override
    public final void applyTo(RequestOptionsBuilder builder) {
        builder.setOption(CoroutineErrors.zoomRatioKey(), Float.valueOf(this.zoomRatio));
        // When isSupported is true, each builder also passes through ZoomOverride.
        if (this.isSupported) {
            ZoomOverride.apply(builder);
        }
    }

    @Override
    public final void onCaptureCompleted(TotalCaptureResult totalCaptureResult) {
        Float requestedRatio;
        if (this.completer != null) {
            CaptureRequest request = totalCaptureResult.getRequest();
            if (request == null) {
                requestedRatio = null;
            } else {
                requestedRatio = (Float) request.get(CoroutineErrors.zoomRatioKey());
            }
            // Floats must be exactly equal. With 2.0 applied, a result requesting 1.5 leaves the
            // future pending, as does one with no request or no ratio.
            if (requestedRatio != null && this.appliedZoomRatio == requestedRatio.floatValue()) {
                this.completer.set(null);
                this.completer = null;
            }
        }
    }

    @Override
    public final void reset() {
        this.zoomRatio = 1.0f;
        FutureCompleter futureCompleter = this.completer;
        if (futureCompleter != null) {
            futureCompleter.setException(new CameraOperationException("Camera is not active."));
            this.completer = null;
        }
    }

    @Override
    public final void setZoomRatio(float ratio, FutureCompleter futureCompleter) {
        this.zoomRatio = ratio;
        FutureCompleter previous = this.completer;
        if (previous != null) {
            previous.setException(new CameraOperationException("There is a new zoomRatio being set"));
        }
        // appliedZoomRatio is the value onCaptureCompleted waits to see in a result.
        this.appliedZoomRatio = this.zoomRatio;
        this.completer = futureCompleter;
    }
}
