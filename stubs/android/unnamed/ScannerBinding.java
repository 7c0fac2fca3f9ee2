// Stands for the view binding of the QR scanner library's screen (its scanner layout): the root, the
// camera preview and the overlay, as the library's callbacks copied into the app (QrScannerHandler)
// read them. Built in code by the stand-in io.github.g00fy2.quickie.QRScannerActivity.
package unnamed;

import android.widget.FrameLayout;

import com.journeyapps.barcodescanner.BarcodeView;

import io.github.g00fy2.quickie.QROverlayView;

public final class ScannerBinding {
    public final FrameLayout root;
    public final BarcodeView previewView;
    public final QROverlayView overlayView;

    public ScannerBinding(FrameLayout root, BarcodeView previewView, QROverlayView overlayView) {
        this.root = root;
        this.previewView = previewView;
        this.overlayView = overlayView;
    }
}
