/*
 * Runs one of three background jobs inside a single suspend lambda, chosen by an int kind and
 * working on a receiver whose type depends on that kind. Callers go through invoke, which builds a
 * fresh copy via create and runs invokeSuspend at once; the body has no suspension points, so each
 * job finishes in that one call. Kind 1 downloads stale files through a temporary file and reports
 * a worker result, kind 2 imports a link read from a map, and the rest check a release, record it
 * in shared preferences and post a notice.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.ListenableWorker;

import com.belvetec.ang.cabinet.CabinetApi;
import com.belvetec.ang.cabinet.GeoAssetsUpdater;
import com.belvetec.ang.cabinet.UpdateChecker;
import com.belvetec.ang.handler.AngConfigManager;
import com.belvetec.ang.tv.TvServerListActivity;
import com.belvetec.ang.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import kotlin.Result.Failure;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.ConstantsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Coroutine body shared by several tasks; {@code kind} selects the task:
 * 1 refreshes the geo asset files, 2 imports the subscription link and 3
 * checks for an app update.
 */
public final class UpdateCoroutine extends SuspendLambda
        implements Function2<Object, Object, Object> {

    /**
     * Selects which task the shared body runs: 1, 2, and any other value runs the update check.
     */
    public final int kind;
    /**
     * Holds a GeoAssetsUpdater for kind 1, a TvServerListActivity for kind 2 and a Context
     * otherwise; create and invokeSuspend cast it to that type.
     */
    public final Object receiver;

    public UpdateCoroutine(Object receiver, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.receiver = receiver;
    }

    @Override
    public final Continuation create(Object emission, Continuation continuation) {
        // The emission argument is ignored; the copy keeps this receiver and kind, except that any
        // kind other than 1 or 2 becomes 3.
        switch (kind) {
            case 1:
                return new UpdateCoroutine((GeoAssetsUpdater) receiver, continuation, 1);
            case 2:
                return new UpdateCoroutine((TvServerListActivity) receiver, continuation, 2);
            default:
                return new UpdateCoroutine((Context) receiver, continuation, 3);
        }
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        switch (kind) {
            case 1: {
                // Kind 1 returns the body's result, the worker Result, so the caller sees success
                // or failure.
                UpdateCoroutine coroutine = (UpdateCoroutine) create(
                        (CoroutineScope) scope, (Continuation) completion);
                Unit unit = Unit.INSTANCE;
                return coroutine.invokeSuspend(unit);
            }
            case 2: {
                UpdateCoroutine coroutine = (UpdateCoroutine) create(
                        (CoroutineScope) scope, (Continuation) completion);
                Unit unit = Unit.INSTANCE;
                // Kinds 2 and 3 discard the body's result and report Unit.
                coroutine.invokeSuspend(unit);
                return unit;
            }
            default: {
                UpdateCoroutine coroutine = (UpdateCoroutine) create(
                        (CoroutineScope) scope, (Continuation) completion);
                Unit unit = Unit.INSTANCE;
                coroutine.invokeSuspend(unit);
                return unit;
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object resumeValue) {
        switch (kind) {
            case 1: {
                // Rethrows if the resume value carries a failure, before any work starts.
                ResultKt.throwOnFailure(resumeValue);
                File assetsDir = new File(Utils.INSTANCE.userAssetPath(
                        ((GeoAssetsUpdater) receiver).getApplicationContext()));
                // The mkdirs result is not checked, so a directory that cannot be created only
                // shows up later as failed downloads.
                if (!assetsDir.exists()) {
                    assetsDir.mkdirs();
                }
                int successCount = 0;
                // Each map entry pairs a target file name with its download URL; every entry
                // either reaches the counter or skips it via continue.
                for (Object item : GeoAssetsUpdater.geoAssetUrls.entrySet()) {
                    Map.Entry mapEntry = (Map.Entry) item;
                    String fileName = (String) mapEntry.getKey();
                    String url = (String) mapEntry.getValue();
                    File file = new File(assetsDir, fileName);
                    // Files younger than one day count as up to date
                    if (!file.exists() || System.currentTimeMillis() - file.lastModified() >= 86400000L) {
                        Object outcome;
                        try {
                            // Downloads go to name.tmp beside the target, so an existing asset is
                            // replaced only after a complete, large enough download.
                            File tempFile = new File(file.getParentFile(),
                                    file.getName() + ".tmp");
                            // A new client is built for every entry that needs downloading, with a
                            // 20 second connect and 120 second read timeout.
                            OkHttpClient.Builder builder = new OkHttpClient.Builder();
                            TimeUnit timeUnit = TimeUnit.SECONDS;
                            builder.connectTimeout(20L, timeUnit);
                            builder.readTimeout(120L, timeUnit);
                            OkHttpClient client = new OkHttpClient(builder);
                            Request.Builder requestBuilder = new Request.Builder();
                            requestBuilder.url(url);
                            Request request = requestBuilder.build();
                            Call call = client.newCall(request);
                            Response response = call.execute();
                            boolean written = false;
                            try {
                                // A non-2xx status or a missing body leaves written false, so the
                                // entry fails without creating the temporary file.
                                ResponseBody body = response.isSuccessful() ? response.body() : null;
                                if (body != null) {
                                    FileOutputStream fos = new FileOutputStream(tempFile);
                                    try {
                                        ByteStreamsKt.copyTo(body.byteStream(), fos, ConstantsKt.DEFAULT_BUFFER_SIZE);
                                    } catch (Throwable throwable) {
                                        // On a copy error the stream is closed with that error
                                        // kept as primary, and the error propagates to the outer
                                        // catch, which turns it into a failed entry.
                                        CloseableKt.closeFinally(fos, throwable);
                                        throw throwable;
                                    }
                                    fos.close();
                                    written = true;
                                }
                            } catch (Throwable throwable) {
                                CloseableKt.closeFinally(response, throwable);
                                throw throwable;
                            }
                            response.close();
                            if (!written) {
                                outcome = Boolean.FALSE;
                            } else if (tempFile.length() < 50000L) {
                                // Too small to be a valid asset
                                tempFile.delete();
                                outcome = Boolean.FALSE;
                            } else {
                                if (file.exists()) {
                                    file.delete();
                                }
                                // The old file is deleted first and renameTo's boolean becomes the
                                // outcome, so a failed rename counts as a failed entry.
                                outcome = tempFile.renameTo(file);
                            }
                        } catch (Throwable throwable) {
                            // Any network or file error is wrapped as a Result failure and then
                            // treated as false, so one bad URL never stops the loop.
                            outcome = new Failure(throwable);
                        }
                        if (outcome instanceof Failure) {
                            outcome = Boolean.FALSE;
                        }
                        if (!(Boolean) outcome) {
                            continue;
                        }
                    }
                    successCount++;
                }
                // Success needs every entry counted: with three URLs, two fresh or downloaded
                // files and one failure give Result.Failure.
                if (successCount != GeoAssetsUpdater.geoAssetUrls.size()) {
                    return new ListenableWorker.Result.Failure();
                }
                return ListenableWorker.Result.success();
            }
            case 2: {
                ResultKt.throwOnFailure(resumeValue);
                // Reads subscription_url from the connection link map; a missing or non-String
                // value is treated as absent, and an empty string is not imported.
                Object subscription = ((CabinetApi) ((TvServerListActivity) receiver).cabinetApi$delegate.getValue())
                        .getConnectionLink().get("subscription_url");
                String subUrl = null;
                if (subscription instanceof String) {
                    subUrl = (String) subscription;
                }
                if (subUrl != null) {
                    if (subUrl.length() != 0) {
                        AngConfigManager.INSTANCE.importBatchConfig(subUrl, "", true);
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                ResultKt.throwOnFailure(resumeValue);
                String[] releaseUrls = UpdateChecker.releaseUrls;
                Context context = (Context) receiver;
                // In manual mode the check stops before any network request.
                if (UpdateChecker.getUpdateMode(context).equals("manual")) {
                    return Unit.INSTANCE;
                }
                Map response = UpdateChecker.fetchLatestRelease();
                if (response == null) {
                    return Unit.INSTANCE;
                }
                Object tagName = response.get("tag_name");
                String versionTag = tagName instanceof String ? (String) tagName : null;
                // Every leading 'v' is stripped, so tag v1.4.2 becomes 1.4.2; a missing or
                // non-String tag becomes an empty string and stops at the blank check.
                String version = StringsKt.trimStart(versionTag == null ? "" : versionTag, new char[] {'v'});
                if (StringsKt.isBlank(version) || !UpdateChecker.isNewerVersion(version)) {
                    return Unit.INSTANCE;
                }
                SharedPreferences sharedPreferences = context.getSharedPreferences("fastconnect_updates", Context.MODE_PRIVATE);
                String notifiedVersion = sharedPreferences.getString("notified_version", "");
                // Each version is announced once: if it matches the recorded notified_version
                // nothing more happens.
                if (Intrinsics.areEqual(notifiedVersion, version)) {
                    return Unit.INSTANCE;
                }
                // Without an APK download URL the release is skipped and not recorded, so a later
                // run checks it again.
                if (UpdateChecker.getApkDownloadUrl(context, version, response) == null) {
                    return Unit.INSTANCE;
                }
                Object updateMetadata = response.get("body");
                String body = null;
                if (updateMetadata instanceof String) {
                    body = (String) updateMetadata;
                }
                // A missing or non-String release body is parsed as an empty changelog.
                UpdateChecker.saveNotes(context, version, UpdateChecker.parseChangelog(body != null ? body : ""));
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The version is recorded before any download, so later runs stop at the
                // notified_version check even if this download fails.
                editor.putString("notified_version", version).apply();
                // With the policy "auto" on Wi-Fi or Ethernet the APK is downloaded first, so the
                // notice offers to install it; a failed download gives the plain notice.
                if (UpdateChecker.getUpdateMode(context).equals("auto") && UpdateChecker.isOnUnmeteredNetwork(context)
                        && UpdateChecker.getVerifiedApkFile(context, version) == null) {
                    // Progress reports are ignored, and on this path the notice is posted only
                    // from the completion or error callback.
                    UpdateChecker.downloadApk(context, UpdateChecker.getApkDownloadUrl(context, version, response), version,
                            (percent, speed) -> Unit.INSTANCE,
                            file -> {
                                UpdateChecker.showUpdateNotification(context, version, true);
                                return Unit.INSTANCE;
                            },
                            error -> {
                                UpdateChecker.showUpdateNotification(context, version, false);
                                return Unit.INSTANCE;
                            });
                    return Unit.INSTANCE;
                }
                // Reached outside auto mode, on a metered network, or when a verified APK already
                // exists; the notice offers to install whenever such a file is present.
                UpdateChecker.showUpdateNotification(context, version, UpdateChecker.getVerifiedApkFile(context, version) != null);
                return Unit.INSTANCE;
            }
        }
    }
}
