/*
 * Decodes barcodes from camera frames with one shared ZXing MultiFormatReader. analyze sets
 * decoding hints from the configured format ids, copies the frame's luminance plane into a packed
 * array, rotates it to match the frame's rotation, and decodes it, retrying once on the inverted
 * image after a NotFoundException. Decoded text goes to resultCallback, and then doneCallback
 * receives the failing flag. Other errors set failing, record the time and go to errorCallback,
 * which starts a one-second pause. After each attempt the reader is reset and the frame is closed.
 */
package unnamed;

import android.graphics.ImageFormat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public final class QrFrameAnalyzer implements FrameAnalyzer {

    /**
     * Shared by every instance; each analyze call replaces its hints before decoding and resets it
     * afterwards.
     */
    public static final MultiFormatReader READER = new MultiFormatReader();

    /**
     * Set by any decoding error other than NotFoundException and never cleared in this class;
     * together with lastFailureTime it gates the pause.
     */
    public volatile boolean failing;

    public long lastFailureTime;

    /**
     * Holds indexes into ScannerFormat.entries, not ZXing formats; they are converted on every
     * frame.
     */
    public final int[] formats;

    public final TokenUploadCallback resultCallback;

    public final ScanCallback errorCallback;

    public final ScanCallback doneCallback;

    /**
     * True from the start of a decode attempt until it ends or the frame is rejected; frames
     * skipped during the pause leave it unchanged.
     */
    public final AtomicBoolean busy;

    /**
     * formatIds must not be null, or getClass throws a NullPointerException; the array itself is
     * kept.
     */
    public QrFrameAnalyzer(int[] formatIds, TokenUploadCallback onResult, ScanCallback onError, ScanCallback onDone) {
        formatIds.getClass();
        this.formats = formatIds;
        this.resultCallback = onResult;
        this.errorCallback = onError;
        this.doneCallback = onDone;
        this.busy = new AtomicBoolean(false);
    }

    @Override
    public final void analyze(CameraFrame frame) {
        // A frame with no underlying image is neither decoded nor closed.
        if (frame.image.getImage() != null) {
            // Frames are skipped for a second after a decoding error.
            if (this.failing && System.currentTimeMillis() - this.lastFailureTime < 1000) {
                // Example: after an error recorded at 5000 ms, a frame at 5600 ms is closed here,
                // while a frame at 6000 ms is decoded.
                frame.close();
                return;
            }
            this.busy.set(true);
            MultiFormatReader multiFormatReader = READER;
            // The three hints are UTF-8 text, TRY_HARDER, and the allowed ZXing formats built
            // below.
            Pair[] hints = new Pair[3];
            hints[0] = new Pair(DecodeHintType.CHARACTER_SET, CharsetConstants.UTF_8);
            hints[1] = new Pair(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            DecodeHintType decodeHintType = DecodeHintType.POSSIBLE_FORMATS;
            Iterable formatList = CollectionHelper.asIterable(this.formats);
            ArrayList zxingFormats = new ArrayList();
            Iterator formatIds = formatList.iterator();
            while (formatIds.hasNext()) {
                // An id outside the range of entries throws here, before the try block below.
                ScannerFormat scannerFormat = (ScannerFormat) ScannerFormat.entries.get(((Number) formatIds.next()).intValue());
                BarcodeFormat barcodeFormat = scannerFormat.zxingFormat;
                // Formats whose zxingFormat is null are left out; an empty list still goes into
                // the hints.
                if (barcodeFormat != null) {
                    zxingFormats.add(barcodeFormat);
                }
            }
            hints[2] = new Pair(decodeHintType, zxingFormats);
            multiFormatReader.setHints(MapFactory.mapOf(hints));
            // Formats 35, 39 and 40 are YUV layouts with three planes; other frames are closed
            // undecoded.
            if ((frame.image.getFormat() == ImageFormat.YUV_420_888 || frame.image.getFormat() == ImageFormat.YUV_422_888 || frame.image.getFormat() == ImageFormat.YUV_444_888) && frame.image.getPlanes().length == 3) {
                DrawableCallback plane = frame.image.getPlanes()[0];
                ByteBuffer buffer = plane.getBuffer();
                buffer.getClass();
                // Only plane 0, the luminance plane, is read; after copying, the buffer is rewound
                // to position 0.
                byte[] planeBytes = new byte[buffer.remaining()];
                buffer.get(planeBytes);
                ((Buffer) buffer).rewind();
                int width = frame.width;
                int height = frame.height;
                int rowStride = plane.getRowStride();
                int pixelStride = plane.getPixelStride();
                // Copy the luminance plane into a tightly packed buffer.
                byte[] luminance = new byte[width * height];
                for (int row = 0; row < height; row++) {
                    for (int column = 0; column < width; column++) {
                        // The source index is column * pixelStride + row * rowStride, which skips
                        // row padding. Example: with width 4, rowStride 8 and pixelStride 1, pixel
                        // (row 1, column 2) is read from index 10 and stored at 6.
                        luminance[(row * width) + column] = planeBytes[(column * pixelStride) + (row * rowStride)];
                    }
                }
                int outWidth = frame.width;
                int outHeight = frame.height;
                int rotation = frame.info.getRotationDegrees();
                if (rotation != 0) {
                    // Only 90, 180 and 270 have a mapping below; angles not divisible by 90 skip
                    // rotation entirely.
                    if (rotation % 90 == 0) {
                        byte[] rotated = new byte[outWidth * outHeight];
                        for (int y = 0; y < outHeight; y++) {
                            for (int x = 0; x < outWidth; x++) {
                                if (rotation != 90) {
                                    if (rotation != 180) {
                                        if (rotation == 270) {
                                            // Turns the image a quarter counterclockwise: new (row
                                            // x, column y) takes old (row y, column width-1-x).
                                            // Example: with width 4, new (0, 0) is old (0, 3).
                                            rotated[(x * outHeight) + y] = luminance[(y * outWidth) + (outWidth - x) - 1];
                                        }
                                    } else {
                                        // Mirrors both axes, so old (row 0, column 0) lands in the
                                        // last slot of the array.
                                        rotated[((outHeight - y - 1) * outWidth) + (outWidth - x) - 1] = luminance[(y * outWidth) + x];
                                    }
                                } else {
                                    // Turns the image a quarter clockwise: new (row x, column
                                    // height-1-y) takes old (row y, column x). Example: with
                                    // height 2, old (0, 0) lands at index 1.
                                    rotated[(x * outHeight) + (outHeight - y) - 1] = luminance[(y * outWidth) + x];
                                }
                            }
                        }
                        luminance = rotated;
                        // Every rotation except 180 degrees swaps width and height.
                        if (rotation != 180) {
                            int rotatedHeight = outWidth;
                            outWidth = outHeight;
                            outHeight = rotatedHeight;
                        }
                    }
                }
                try {
                    Object attempt;
                    try {
                        // Zero offsets and full dimensions use the whole array; false turns off
                        // horizontal mirroring.
                        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, outWidth, outHeight, 0, 0, outWidth, outHeight, false);
                        // decodeWithState uses the hints already set on the reader instead of
                        // taking new ones.
                        String text = READER.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
                        text.getClass();
                        this.resultCallback.invoke(text);
                        // The flag passed stays true after any earlier non-NotFound error.
                        this.doneCallback.invoke(Boolean.valueOf(this.failing));
                        frame.close();
                        // Wrapping the outcome as a value lets a NotFoundException be told apart
                        // from other errors before anything is rethrown.
                        attempt = Unit.INSTANCE;
                    } catch (Throwable decodeError) {
                        attempt = new FailureResult(decodeError);
                    }
                    Throwable failure = ResultUtils.exceptionOrNull(attempt);
                    if (failure != null) {
                        if (!(failure instanceof NotFoundException)) {
                            // Other errors go to the outer catch, which records the failure.
                            throw failure;
                        }
                        // Retry with inverted luminance to read light-on-dark codes.
                        int length = luminance.length;
                        for (int index = 0; index < length; index++) {
                            // XOR with 255 inverts each byte, so 10 becomes 245 and light marks on
                            // a dark background read as dark on light.
                            luminance[index] = (byte) (luminance[index] ^ 255);
                        }
                        PlanarYUVLuminanceSource invertedSource = new PlanarYUVLuminanceSource(luminance, outWidth, outHeight, 0, 0, outWidth, outHeight, false);
                        // If the inverted image holds no code either, the NotFoundException
                        // reaches the outer catch and is only printed.
                        String invertedText = READER.decodeWithState(new BinaryBitmap(new HybridBinarizer(invertedSource))).getText();
                        invertedText.getClass();
                        this.resultCallback.invoke(invertedText);
                        this.doneCallback.invoke(Boolean.valueOf(this.failing));
                        frame.close();
                    }
                } catch (Throwable error) {
                    // A NotFoundException only means this frame had no code, so it neither sets
                    // failing nor reaches errorCallback.
                    if (!(error instanceof NotFoundException)) {
                        this.failing = true;
                        this.lastFailureTime = System.currentTimeMillis();
                        this.errorCallback.invoke(error);
                    }
                    error.printStackTrace();
                } finally {
                    // The reset runs after every attempt, success or error, so reader state does
                    // not carry into the next frame.
                    READER.reset();
                    frame.close();
                }
                this.busy.set(false);
            } else {
                // Other image formats, and frames without three planes, are closed undecoded; busy
                // was set above, so it is cleared here too.
                frame.close();
                this.busy.set(false);
            }
        }
    }
}
