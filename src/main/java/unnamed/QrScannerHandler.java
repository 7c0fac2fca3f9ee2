package unnamed;

import android.content.Intent;
import android.provider.MediaStore;

import io.github.g00fy2.quickie.QROverlayView;
import io.github.g00fy2.quickie.QRScannerActivity;
import kotlin.jvm.internal.Intrinsics;

/**
 * One callback class for several scanner events. action picks which branch handles the value.
 */
public final class QrScannerHandler implements Function1 {
    public final int action;
    public final QRScannerActivity activity;

    public QrScannerHandler(QRScannerActivity qRScannerActivity, int i) {
        this.action = i;
        this.activity = qRScannerActivity;
    }

    public Object invoke(Object obj) {
        int i = this.action;
        boolean z = false;
        Unit unit = Unit.INSTANCE;
        QRScannerActivity qRScannerActivity = this.activity;
        switch (i) {
            case 0:
                Integer num = (Integer) obj;
                ScannerBinding scannerBinding = qRScannerActivity.binding;
                if (scannerBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                QROverlayView qROverlayView = (QROverlayView) scannerBinding.overlayView;
                // Only 1 turns the torch indicator on. Null or any other value turns it off.
                if (num != null && num.intValue() == 1) {
                    z = true;
                }
                qROverlayView.setTorchState(z);
                break;
            case 1:
                ((Boolean) obj).getClass();
                int i2 = QRScannerActivity.W;
                Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                // Only one image may be picked.
                intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
                qRScannerActivity.A.a(Intent.createChooser(intent, qRScannerActivity.getString(2131951985)));
                break;
            case 2:
                boolean booleanValue = ((Boolean) obj).booleanValue();
                int i3 = QRScannerActivity.W;
                if (booleanValue) {
                    ListenableFutureWrapper instance;
                    try {
                        CameraProvider provider = CameraProvider.instance;
                        // A failure to get the provider goes to the activity's error handler, and
                        // no listener is added.
                        instance = CommonUtils.getProviderFuture(qRScannerActivity);
                    } catch (Exception e) {
                        qRScannerActivity.i(e);
                        break;
                    }
                    // The listener runs on the main executor, because it works with the activity.
                    instance.addListener(new ViewPostTask(3, instance, qRScannerActivity), ContextHelper.mainExecutor(qRScannerActivity));
                    break;
                } else {
                    // A false value ends the activity with result code 2 and no data.
                    qRScannerActivity.setResult(2, null);
                    qRScannerActivity.finish();
                    break;
                }
            case 3:
                Throwable th = (Throwable) obj;
                int i4 = QRScannerActivity.W;
                // getClass() throws on a null throwable before it reaches the handler.
                th.getClass();
                qRScannerActivity.i(th);
                break;
            default:
                boolean booleanValue2 = ((Boolean) obj).booleanValue();
                int i5 = QRScannerActivity.W;
                // Loading state is not updated once the activity is finishing. While it is still
                // running, a missing binding throws.
                if (!qRScannerActivity.isFinishing()) {
                    ScannerBinding scannerBinding2 = qRScannerActivity.binding;
                    if (scannerBinding2 != null) {
                        ((QROverlayView) scannerBinding2.overlayView).setLoading(booleanValue2);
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
