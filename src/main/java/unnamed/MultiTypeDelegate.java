package unnamed;

import android.animation.Animator;
import android.content.ClipData;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.StaticLayout;
import android.util.Log;
import android.view.View;

import androidx.work.multiprocess.RemoteListenableDelegatingWorker;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.animation.AnimatableView;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.canvas.CanvasCompat;
import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.android.material.internal.StaticLayoutBuilderConfigurer;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.encoders.EncodingException;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;
import com.belvetec.ang.cabinet.FastConnectLimitedNetActivity;
import com.belvetec.ang.cabinet.FastConnectMainActivity;
import com.belvetec.ang.cabinet.FastConnectTopupActivity;
import com.belvetec.ang.helper.PermissionHelper;

import io.github.g00fy2.quickie.QRScannerActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Constructor;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * One class serving many single-method interfaces; type picks the branch where a method has
 * several, and payload is cast to whatever that branch expects, so a mismatched pair fails with
 * ClassCastException at call time.
 */
public final class MultiTypeDelegate
implements AccessibilityCommand,
ObjectConstructor,
ResultCallback,
OnSuccessListener,
Transformer,
CanvasCompat.CanvasOperation,
MaterialShapeDrawable.OnCornerSizeChangeListener,
ImageAvailableListener,
AsyncTransform,
AttachListener,
RemoteCall,
AnimatableView.Listener,
StaticLayoutBuilderConfigurer,
GuardedBlock,
OpenHelperFactory {
    public final int type;
    public final Object payload;

    /**
     * The list is kept as payload for type 22, whose apply branch reads it by index to find the
     * surface behind a null entry.
     */
    public MultiTypeDelegate(SessionOpener sessionOpener, ArrayList list) {
        this.type = 22;
        this.payload = list;
    }

    public MultiTypeDelegate(int n, Object object) {
        this.type = n;
        this.payload = object;
    }

    @Override
    public TransformResult transform(Object object) {
        return (TransformResult)((SingleArgFunction)this.payload).invoke(object);
    }

    @Override
    public ServiceBinder apply(Object object) {
        switch (this.type) {
            case 16:
                return (ServiceBinder)((SingleArgFunction)this.payload).invoke(object);
            default: {
                ArrayList arrayList = (ArrayList)this.payload;
                List list = (List)object;
                Objects.toString(list);
                CoroutineUtils.debug("SyncCaptureSessionBase");
                // A null at position i in the resolved list is reported against arrayList entry i,
                // so both lists must stay in the same order and have equal length.
                ImmediateResult result = list.isEmpty() ? new ImmediateResult(1, new IllegalArgumentException("Unable to open capture session without surfaces")) : (list.contains(null) ? new ImmediateResult(1, new ClosedSurfaceException("Surface closed", (DeferredSurface)arrayList.get(list.indexOf(null)))) : CloseableUtils.immediateList(list));
                return result;
            }
        }
    }

    public boolean onCommitContent(InputContent inputContent, int n, Bundle bundle) {
        ContentEditText editText = (ContentEditText)this.payload;
        int sdkInt = Build.VERSION.SDK_INT;
        // Bit 1 of n asks for a read permission grant; only on API 25 and up is it requested and
        // the content info wrapped into the extras.
        if (sdkInt >= 25 && (n & 1) != 0) {
            try {
                ((InputContentImpl)inputContent.impl).requestPermission();
            } catch (Exception exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", exception);
                // If the grant fails the content is refused outright rather than inserted without
                // permission.
                return false;
            }
            Parcelable parcelable = (Parcelable)((InputContentImpl)inputContent.impl).unwrap();
            // The caller's bundle is copied, never modified in place.
            bundle = bundle == null ? new Bundle() : new Bundle(bundle);
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable);
        }
        InputContentImpl contentImpl = (InputContentImpl)inputContent.impl;
        ClipData clipData = new ClipData(contentImpl.getDescription(), new ClipData.Item(contentImpl.getContentUri()));
        ContentInfoBuilder builder;
        // API 31 and up builds the platform content info; older versions fill the legacy builder
        // fields directly, both with source 2.
        if (sdkInt >= 31) {
            builder = new PlatformContentInfoBuilder(clipData, 2);
        } else {
            LegacyContentInfoBuilder legacyBuilder = new LegacyContentInfoBuilder();
            builder = legacyBuilder;
            legacyBuilder.clip = clipData;
            legacyBuilder.source = 2;
        }
        builder.setLinkUri(contentImpl.getLinkUri());
        builder.setExtras(bundle);
        // True only when the receiver consumed everything, meaning nothing was handed back.
        return ViewContentHelper.receiveContent(editText, builder.build()) == null;
    }

    @Override
    public void onCornerSizeChange(float f) {
        MaterialButton.b((MaterialButton)this.payload, f);
    }

    @Override
    public void onImageAvailable(ImageSource imageSource) {
        switch (this.type) {
            case 12: {
                ImageTracker tracker = (ImageTracker)this.payload;
                // The counter is raised under the tracker's lock before processing starts, so
                // other holders of the lock see the image as pending.
                synchronized (tracker.lock) {
                    tracker.pendingCount++;
                }
                tracker.processImage(imageSource);
                return;
            }
            default: {
                ZslControl zslControl = (ZslControl)this.payload;
                zslControl.getClass();
                // acquireLatestImage can throw IllegalStateException, so it is caught and logged;
                // a null image is simply skipped.
                try {
                    ImageHandle image = imageSource.acquireLatestImage();
                    if (image != null) {
                        zslControl.imageRingBuffer.enqueue(image);
                    }
                } catch (IllegalStateException illegalStateException) {
                    CoroutineUtils.warn("ZslControlImpl", "Failed to acquire latest image IllegalStateException = " + illegalStateException.getMessage());
                }
                return;
            }
        }
    }

    @Override
    public void onAttach(AttachTarget target) {
        ((QrFrameAnalyzer)this.payload).attach(target);
    }

    @Override
    public void configure(StaticLayout.Builder object) {
        TextInputLayout.b((TextInputLayout)this.payload, object);
    }

    @Override
    public void onAnimationEnd() {
        ((Animator)this.payload).start();
    }

    @Override
    public void onSuccess(Object object) {
        ((TokenUploadCallback)this.payload).invoke(object);
    }

    @Override
    public boolean perform(View view, CommandArgs commandArgs) {
        return BottomSheetDragHandleView.c((BottomSheetDragHandleView)this.payload, view);
    }

    @Override
    public Object construct() {
        switch (this.type) {
            case 2:
                return ConstructorConstructor.e((Class)this.payload);
            default:
                return ConstructorConstructor.s((Constructor)this.payload);
        }
    }

    @Override
    public void run(Canvas canvas) {
        switch (this.type) {
            case 10:
                MaskableFrameLayout.b((MaskableFrameLayout)this.payload, canvas);
                return;
            default:
                NavigationView.a((NavigationView)this.payload, canvas);
                return;
        }
    }

    @Override
    public Object execute() {
        switch (this.type) {
            case 24: {
                EventStore eventStore = ((MetricsUploader)this.payload).eventStore;
                SQLiteDatabase sQLiteDatabase = eventStore.getDatabase();
                // Clearing dropped events and stamping the upload time share one transaction, so
                // both happen or neither does.
                sQLiteDatabase.beginTransaction();
                try {
                    sQLiteDatabase.compileStatement("DELETE FROM log_event_dropped").execute();
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("UPDATE global_log_event_state SET last_metrics_upload_ms=");
                    stringBuilder.append(eventStore.clock.getTime());
                    sQLiteDatabase.compileStatement(stringBuilder.toString()).execute();
                    sQLiteDatabase.setTransactionSuccessful();
                } finally {
                    // endTransaction without setTransactionSuccessful rolls back, which covers any
                    // thrown statement.
                    sQLiteDatabase.endTransaction();
                }
                return null;
            }
            default: {
                ForegroundWorkerHolder foregroundWorkerHolder = (ForegroundWorkerHolder)this.payload;
                // Every target returned by the query is rescheduled with attempt 1 and the flag
                // false.
                for (TransportTarget target : (Iterable<TransportTarget>)((EventStore)foregroundWorkerHolder.eventStore).runQuery(new StoreQuery(15))) {
                    ((MatchResultHolder)foregroundWorkerHolder.scheduler).schedule(target, 1, false);
                }
                return null;
            }
        }
    }

    @Override
    public void accept(Object object) {
        switch (this.type) {
            case 4:
                FastConnectLimitedNetActivity.handleActivityResult((FastConnectLimitedNetActivity)this.payload, (ResultPayload)object);
                return;
            case 5:
                FastConnectMainActivity.onVpnPermissionResult((FastConnectMainActivity)this.payload, (ResultPayload)object);
                return;
            case 6:
                FastConnectTopupActivity.handleActivityResult((FastConnectTopupActivity)this.payload, (ResultPayload)object);
                return;
            case 15:
                PermissionHelper.onPermissionResult((PermissionHelper)this.payload, (Boolean)object);
                return;
            case 18:
                QRScannerActivity.h((QRScannerActivity)this.payload, (ResultPayload)object);
                return;
            default: {
                // Fallback for any type not listed above; the Boolean is checked for null before
                // being passed on.
                BooleanCallback callback = (BooleanCallback)this.payload;
                Boolean granted = (Boolean)object;
                int n = QRScannerActivity.W;
                granted.getClass();
                callback.invoke(granted);
                return;
            }
        }
    }

    @Override
    public OpenHelper createOpenHelper(OpenHelperConfiguration configuration) {
        Context context = (Context)this.payload;
        String name = configuration.name;
        OpenHelperCallback callback = configuration.callback;
        callback.getClass();
        // An empty or null name is rejected because a no-backup database needs a real file name;
        // after the error call, null is returned.
        if (name != null && name.length() != 0) {
            return new DatabaseOpenHelper(context, name, callback, true, true);
        }
        ErrorUtils.illegalArgument("Must set a non-null database name to a configuration that uses the no backup directory.");
        return null;
    }

    @Override
    public void bindRemote(IInterface iInterface, ContinuationStub stub) throws RemoteException {
        RemoteListenableDelegatingWorker remoteListenableDelegatingWorker = (RemoteListenableDelegatingWorker)this.payload;
        WorkerService workerService = (WorkerService)iInterface;
        workerService.getClass();
        byte[] request = DrawableUtils.marshall(new StopRequest(Objects.requireNonNull(remoteListenableDelegatingWorker.b.a.toString()), remoteListenableDelegatingWorker.getStopReason()));
        request.getClass();
        WorkerServiceProxy proxy = (WorkerServiceProxy)workerService;
        // The parcel is always recycled in finally, even when transact throws.
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(WorkerService.DESCRIPTOR);
            parcel.writeByteArray(request);
            parcel.writeStrongInterface(stub);
            // one-way transaction
            proxy.remote.transact(2, parcel, null, 1);
        } finally {
            parcel.recycle();
        }
        // Runs only after the transact call returns without throwing.
        remoteListenableDelegatingWorker.c.b();
    }

    public SendResponse sendRequest(MatchResultHolder request) throws IOException {
        TransportBackend backend = (TransportBackend)this.payload;
        URL url = (URL)request.url;
        if (Log.isLoggable(RuntimeUtils.tag("CctTransportBackend"), 4)) {
            String.format("Making request to: %s", url);
        }
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        // Connect timeout is fixed at 30000 ms (30 s); the read timeout comes from the backend.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(backend.readTimeout);
        connection.setDoOutput(true);
        // Redirects are not followed here; 301, 302 and 307 are returned to the caller with the
        // Location URL.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("User-Agent", "datatransport/3.1.9 android/");
        connection.setRequestProperty("Content-Encoding", "gzip");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept-Encoding", "gzip");
        String apiKey = (String)request.apiKey;
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey);
        }
        // The body is gzip-compressed to match the Content-Encoding header; closing the streams
        // finishes the gzip trailer.
        try (OutputStream outputStream = connection.getOutputStream();
             OutputStream stream = new GZIPOutputStream(outputStream)) {
            backend.encoder.encode((BatchedRequest)request.body, new BufferedWriter(new OutputStreamWriter(stream)));
        } catch (ConnectException | UnknownHostException exception) {
            RuntimeUtils.error("CctTransportBackend", "Couldn't open connection, returning with 500", exception);
            return new SendResponse(500, null, 0L);
        } catch (EncodingException | IOException exception) {
            RuntimeUtils.error("CctTransportBackend", "Couldn't encode request, returning with 400", exception);
            return new SendResponse(400, null, 0L);
        }
        int responseCode = connection.getResponseCode();
        Integer statusCode = responseCode;
        if (Log.isLoggable(RuntimeUtils.tag("CctTransportBackend"), 4)) {
            String.format("Status Code: %d", statusCode);
        }
        RuntimeUtils.debug("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"));
        RuntimeUtils.debug("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"));
        if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
            if (responseCode != 200) {
                // Any non-redirect, non-200 code is returned without reading the body and with 0
                // for the next request delay.
                return new SendResponse(responseCode, null, 0L);
            }
            try (InputStream inputStream = connection.getInputStream();
                 InputStream stream = "gzip".equals(connection.getHeaderField("Content-Encoding")) ? new GZIPInputStream(inputStream) : inputStream) {
                long nextRequestMillis = UploadResponse.parse(new BufferedReader(new InputStreamReader(stream))).nextRequestMillis;
                return new SendResponse(responseCode, null, nextRequestMillis);
            }
        }
        String location = connection.getHeaderField("Location");
        // new URL throws if the Location header is missing or malformed.
        return new SendResponse(responseCode, new URL(location), 0L);
    }
}
