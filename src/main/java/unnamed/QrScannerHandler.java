/*
 * Single callback for QRScannerActivity whose action code picks one of five behaviours. Code 0
 * updates the overlay's torch state, 1 launches an image picker, 2 handles the camera permission
 * result, 3 forwards an error, and any other code toggles the overlay's loading state. Every
 * branch returns Unit.
 */
package unnamed;

import android.content.Intent;
import android.provider.MediaStore;

import com.belvetec.ang.R;

import io.github.g00fy2.quickie.QROverlayView;
import io.github.g00fy2.quickie.QRScannerActivity;
import kotlin.jvm.internal.Intrinsics;

public final class QrScannerHandler implements Function1 {
    public final int action;
    public final QRScannerActivity activity;

    public QrScannerHandler(QRScannerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    public Object invoke(Object value) {
        int action = this.action;
        boolean torchOn = false;
        Unit unit = Unit.INSTANCE;
        QRScannerActivity activity = this.activity;
        switch (action) {
            case 0:
                // Only an Integer equal to 1 turns the torch on; null or any other value turns it
                // off.
                Integer torchState = (Integer) value;
                ScannerBinding binding = activity.binding;
                if (binding == null) {
                    // binding must be set before this callback runs; otherwise the access throws.
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                QROverlayView overlay = (QROverlayView) binding.overlayView;
                if (torchState != null && torchState.intValue() == 1) {
                    torchOn = true;
                }
                overlay.setTorchState(torchOn);
                break;
            // The Boolean is only null-checked through getClass; the picker opens whatever its
            // value is.
            case 1:
                ((Boolean) value).getClass();
                Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                // Restricts the picker to a single image.
                intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
                activity.A.a(Intent.createChooser(intent, activity.getString(R.string.qr_pick_image)));
                break;
            case 2:
                boolean permitted = ((Boolean) value).booleanValue();
                if (permitted) {
                    ListenableFutureWrapper instance;
                    try {
                        CameraProvider provider = CameraProvider.instance;
                        // A failure to obtain the provider future goes to activity.i and ends this
                        // branch without adding a listener.
                        instance = CommonUtils.getProviderFuture(activity);
                    } catch (Exception e) {
                        activity.i(e);
                        break;
                    }
                    // The listener runs on the main executor once the provider future completes.
                    instance.addListener(new ViewPostTask(3, instance, activity), ContextHelper.mainExecutor(activity));
                    break;
                } else {
                    // Denied permission finishes the activity with result code 2 and no data.
                    activity.setResult(2, null);
                    activity.finish();
                    break;
                }
            case 3:
                Throwable error = (Throwable) value;
                error.getClass();
                activity.i(error);
                break;
            default:
                boolean loading = ((Boolean) value).booleanValue();
                // Loading updates are dropped while the activity is finishing, before binding is
                // touched.
                if (!activity.isFinishing()) {
                    ScannerBinding binding2 = activity.binding;
                    if (binding2 != null) {
                        ((QROverlayView) binding2.overlayView).setLoading(loading);
                        break;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                }
                break;
        }
        return unit;
    }
}
