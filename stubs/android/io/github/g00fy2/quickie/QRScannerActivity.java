// Stands for the QR scanner library's screen (io.github.g00fy2.quickie, not served here), decoding with
// ZXing: the camera picture through zxing-android-embedded once the camera is allowed, or an image the
// user picks. It answers like the library: RESULT_OK with the text under EXTRA_RESULT_VALUE, W when the
// camera is refused, RESULT_ERROR with the exception. The obfuscated member names (binding, W, A.a, i,
// j) are the ones the library's callbacks copied into the app (QrScannerHandler, CallbackAdapter) use.
package io.github.g00fy2.quickie;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.BarcodeView;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

import unnamed.ScannerBinding;

public class QRScannerActivity extends AppCompatActivity {
    public static final String EXTRA_RESULT_VALUE = "quickie-value";
    public static final String EXTRA_RESULT_EXCEPTION = "quickie-exception";
    public static final int RESULT_ERROR = RESULT_FIRST_USER + 2;
    /** The result when the camera is refused (the library's RESULT_MISSING_PERMISSION). */
    public static final int W = RESULT_FIRST_USER + 1;

    /** Opens the image picker; its answer is decoded. */
    public static final class Picker {
        private final ActivityResultLauncher<Intent> launcher;

        Picker(ActivityResultLauncher<Intent> launcher) {
            this.launcher = launcher;
        }

        public void a(Intent intent) {
            launcher.launch(intent);
        }
    }

    public ScannerBinding binding;
    public final Picker A = new Picker(registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK && result.getData() != null && result.getData().getData() != null) {
            decodePicked(result.getData().getData());
        }
    }));
    private final ActivityResultLauncher<String> permission =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
                if (granted) startCamera(); else { setResult(W, null); finish(); }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        BarcodeView preview = new BarcodeView(this);
        QROverlayView overlay = new QROverlayView(this);
        root.addView(preview);
        root.addView(overlay);
        binding = new ScannerBinding(root, preview, overlay);
        setContentView(root);
        overlay.gallery.setOnClickListener(v -> {
            Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pick.setType("image/*");
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            A.a(Intent.createChooser(pick, "Выберите изображение с QR-кодом"));
        });
        overlay.close.setOnClickListener(v -> finish());
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            permission.launch(Manifest.permission.CAMERA);
        }
    }

    private void startCamera() {
        binding.previewView.decodeSingle(result -> j(result.getText()));
        binding.previewView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        binding.previewView.pause();
    }

    /** Reads a QR code from the picked image [uri]; says so when there is none. */
    void decodePicked(Uri uri) {
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            i(e);
            return;
        }
        if (bitmap == null) {
            Toast.makeText(this, "Не удалось открыть изображение", Toast.LENGTH_LONG).show();
            return;
        }
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        LuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            j(new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText());
        } catch (Exception notFound) {
            // Light codes on a dark background are read inverted.
            try {
                j(new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source.invert())), hints).getText());
            } catch (Exception e) {
                Toast.makeText(this, "QR-код на изображении не найден", Toast.LENGTH_LONG).show();
            }
        }
    }

    /** A failure: the library answers RESULT_ERROR with the exception. */
    public void i(Throwable error) {
        setResult(RESULT_ERROR, new Intent().putExtra(EXTRA_RESULT_EXCEPTION, error));
        finish();
    }

    /** A code was read: RESULT_OK with its text. */
    public void j(String text) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_VALUE, text));
        finish();
    }
}
