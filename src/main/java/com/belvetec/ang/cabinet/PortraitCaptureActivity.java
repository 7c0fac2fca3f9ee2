/*
 * An empty subclass of the journeyapps barcode scanner's CaptureActivity that inherits all its
 * scanning behavior.
 */
package com.belvetec.ang.cabinet;

import com.journeyapps.barcodescanner.CaptureActivity;

public final class PortraitCaptureActivity extends CaptureActivity {
}
