package unnamed;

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

/**
 * Decodes codes from camera frames using one shared reader; hints are reset on each frame, so
 * frames must not be analysed concurrently.
 */
public final class QrFrameAnalyzer implements FrameAnalyzer {

    public static final MultiFormatReader READER = new MultiFormatReader();

    public volatile boolean failing;

    public long lastFailureTime;

    public final int[] formats;

    public final TokenUploadCallback resultCallback;

    public final ScanCallback errorCallback;

    public final ScanCallback doneCallback;

    public final AtomicBoolean busy;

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
        if (frame.image.getImage() != null) {
            // Frames are skipped for a second after a decoding error.
            if (this.failing && System.currentTimeMillis() - this.lastFailureTime < 1000) {
                frame.close();
                return;
            }
            this.busy.set(true);
            MultiFormatReader multiFormatReader = READER;
            Pair[] pairArr = new Pair[3];
            pairArr[0] = new Pair(DecodeHintType.CHARACTER_SET, CharsetConstants.UTF_8);
            pairArr[1] = new Pair(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            DecodeHintType decodeHintType = DecodeHintType.POSSIBLE_FORMATS;
            Iterable formatList = CollectionHelper.asIterable(this.formats);
            ArrayList arrayList = new ArrayList();
            Iterator it = formatList.iterator();
            while (it.hasNext()) {
                // Format ids index the scanner format entries; formats with no zxing equivalent
                // are left out of the hints.
                ScannerFormat scannerFormat = (ScannerFormat) ScannerFormat.entries.get(((Number) it.next()).intValue());
                BarcodeFormat barcodeFormat = scannerFormat.zxingFormat;
                if (barcodeFormat != null) {
                    arrayList.add(barcodeFormat);
                }
            }
            pairArr[2] = new Pair(decodeHintType, arrayList);
            multiFormatReader.setHints(MapFactory.mapOf(pairArr));
            // Formats 35, 39 and 40 are YUV layouts with three planes; other frames are closed
            // undecoded.
            if ((frame.image.getFormat() == 35 || frame.image.getFormat() == 39 || frame.image.getFormat() == 40) && frame.image.getPlanes().length == 3) {
                DrawableCallback plane = frame.image.getPlanes()[0];
                ByteBuffer buffer = plane.getBuffer();
                buffer.getClass();
                byte[] bArr = new byte[buffer.remaining()];
                buffer.get(bArr);
                ((Buffer) buffer).rewind();
                int i = frame.width;
                int i2 = frame.height;
                int rowStride = plane.getRowStride();
                int pixelStride = plane.getPixelStride();
                // Copy the luminance plane into a tightly packed buffer.
                byte[] bArr2 = new byte[i * i2];
                for (int i3 = 0; i3 < i2; i3++) {
                    for (int i4 = 0; i4 < i; i4++) {
                        // Row stride and pixel stride let padded or interleaved planes be read;
                        // e.g. stride 2 takes every second byte.
                        bArr2[(i3 * i) + i4] = bArr[(i4 * pixelStride) + (i3 * rowStride)];
                    }
                }
                int i5 = frame.width;
                int i6 = frame.height;
                int rotation = frame.info.getRotationDegrees();
                if (rotation != 0) {
                    // Rotations not a multiple of 90 leave the image unrotated.
                    if (rotation % 90 == 0) {
                        byte[] bArr3 = new byte[i5 * i6];
                        for (int i7 = 0; i7 < i6; i7++) {
                            for (int i8 = 0; i8 < i5; i8++) {
                                if (rotation != 90) {
                                    if (rotation != 180) {
                                        if (rotation == 270) {
                                            // At 270 degrees a source column becomes a destination
                                            // row, mirrored from the right edge.
                                            bArr3[(i8 * i6) + i7] = bArr2[(i7 * i5) + (i5 - i8) - 1];
                                        }
                                    } else {
                                        bArr3[((i6 - i7 - 1) * i5) + (i5 - i8) - 1] = bArr2[(i7 * i5) + i8];
                                    }
                                } else {
                                    bArr3[(i8 * i6) + (i6 - i7) - 1] = bArr2[(i7 * i5) + i8];
                                }
                            }
                        }
                        bArr2 = bArr3;
                        // Every rotation except 180 degrees swaps width and height.
                        if (rotation != 180) {
                            int rotatedHeight = i5;
                            i5 = i6;
                            i6 = rotatedHeight;
                        }
                    }
                }
                try {
                    Object attempt;
                    try {
                        PlanarYUVLuminanceSource planarYUVLuminanceSource = new PlanarYUVLuminanceSource(bArr2, i5, i6, 0, 0, i5, i6, false);
                        String text = READER.decodeWithState(new BinaryBitmap(new HybridBinarizer(planarYUVLuminanceSource))).getText();
                        text.getClass();
                        this.resultCallback.invoke(text);
                        this.doneCallback.invoke(Boolean.valueOf(this.failing));
                        frame.close();
                        attempt = Unit.INSTANCE;
                    } catch (Throwable decodeError) {
                        attempt = new FailureResult(decodeError);
                    }
                    Throwable failure = ResultUtils.exceptionOrNull(attempt);
                    if (failure != null) {
                        if (!(failure instanceof NotFoundException)) {
                            // Errors other than not-found skip the inverted retry and reach the
                            // outer handler.
                            throw failure;
                        }
                        // Retry with inverted luminance to read light-on-dark codes.
                        int length = bArr2.length;
                        for (int i9 = 0; i9 < length; i9++) {
                            // XOR with 255 inverts each luminance value, e.g. 10 becomes 245.
                            bArr2[i9] = (byte) (bArr2[i9] ^ 255);
                        }
                        PlanarYUVLuminanceSource planarYUVLuminanceSource2 = new PlanarYUVLuminanceSource(bArr2, i5, i6, 0, 0, i5, i6, false);
                        String invertedText = READER.decodeWithState(new BinaryBitmap(new HybridBinarizer(planarYUVLuminanceSource2))).getText();
                        invertedText.getClass();
                        this.resultCallback.invoke(invertedText);
                        this.doneCallback.invoke(Boolean.valueOf(this.failing));
                        frame.close();
                    }
                } catch (Throwable error) {
                    // Not-found is the normal result for a frame without a code, so it neither
                    // starts the back-off nor reports an error.
                    if (!(error instanceof NotFoundException)) {
                        this.failing = true;
                        this.lastFailureTime = System.currentTimeMillis();
                        this.errorCallback.invoke(error);
                    }
                    error.printStackTrace();
                } finally {
                    // Resetting the reader and closing the frame happen on every decode path,
                    // success or failure.
                    READER.reset();
                    frame.close();
                }
                // Reached only after a YUV frame was processed; busy stays set if the finally path
                // throws.
                this.busy.set(false);
            } else {
                frame.close();
                this.busy.set(false);
            }
        }
    }
}
