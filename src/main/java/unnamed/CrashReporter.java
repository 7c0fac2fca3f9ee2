package unnamed;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.tencent.mmkv.MMKV;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.io.FilesKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.StringsKt;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Crash reporter: stores crash and process-exit reports as JSON files in
 * {@code filesDir/crashes/} and uploads them to the panel.
 *
 * <h3>Payload</h3>
 * <ul>
 * <li>{@code crashed_at_ms} – time of the crash, replaced by {@code ts_offset_sec} when sent
 * <li>{@code os} – {@code "android"}
 * <li>{@code app_version} – {@code versionName} of the installed build
 * <li>{@code os_version} – {@code Build.VERSION.RELEASE} and SDK level
 * <li>{@code device_model} – {@code Build.MANUFACTURER + " " + MODEL}
 * <li>{@code thread_name} – name of the crashed thread
 * <li>{@code exception_class} – class name of the exception
 * <li>{@code message} – exception message or {@code ""}
 * <li>{@code stacktrace} – stack trace, truncated to 40000 characters
 * <li>{@code free_mem_mb} – available RAM in MB
 * <li>{@code is_foreground} – whether the process was in the foreground
 * <li>{@code client_id} – telemetry client id, if one is stored
 * </ul>
 *
 * <p>At most 10 files are kept; the first one of the sorted list is removed
 * before a new one is written.</p>
 */
public abstract class CrashReporter {

    /**
     * Volatile, so a write on one thread is seen by reads on other threads without locking.
     */
    public static volatile boolean installed;

    /**
     * Saves every uncaught exception of the process as a report before the handler that was in
     * place (the system's, which ends the process) runs; the report is sent on the next start.
     * Only the first call installs it.
     */
    public static void install(final Context context) {
        if (installed) return;
        installed = true;
        final Context app = context.getApplicationContext();
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            try {
                saveCrash(app, thread, throwable);
            } catch (Throwable ignored) {
            }
            if (previous != null) previous.uncaughtException(thread, throwable);
        });
    }

    /**
     * Lazily created HTTP client used by {@link #sendPendingCrashes}.
     */
    public static final Lazy clientLazy = LazyKt.lazy(new IndexedFunction(5));

    /**
     * Posts every pending crash file to the panel. A file that cannot be read
     * or parsed is deleted; on a network failure the loop stops and the
     * remaining files are kept.
     */
    public static void sendPendingCrashes(final Context context) {
        // listFiles returns null when the directory is missing or cannot be read, so both null and
        // empty mean nothing to send.
        File crashesDir = new File(context.getFilesDir(), "crashes");
        File[] files = crashesDir.listFiles(new CrashFileFilter());
        if (files == null || files.length == 0) return;
        long now = System.currentTimeMillis();
        for (File file : (List<File>) ArraysKt.sortedWith(files, new IndexedComparator(5))) {
            String body;
            try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                body = TextStreamsKt.readText(reader);
            } catch (Exception e) {
                // A file that cannot be read is dropped, so it cannot block the queue on every
                // later call.
                file.delete();
                continue;
            }
            try {
                // Replace the captured crashed_at_ms with its age in seconds.
                JSONObject payload = new JSONObject(body);
                // A payload without crashed_at_ms gets an age of 0, because it falls back to the
                // current time.
                long capturedAt = payload.optLong("crashed_at_ms", now);
                payload.remove("crashed_at_ms");
                // Integer division rounds the age down to whole seconds, e.g. now
                // 1,700,000,005,900 and captured 1,700,000,000,000 give 5.
                int ageSec = (int) ((now - capturedAt) / 1000L);
                // A clock set back after the crash would give a negative age; it is clamped to 0.
                if (ageSec < 0) ageSec = 0;
                payload.put("ts_offset_sec", ageSec);
                body = payload.toString();
            } catch (Exception e) {
                // Unparseable JSON would fail on every retry, so the file is deleted.
                file.delete();
                continue;
            }
            Request.Builder builder = new Request.Builder();
            builder.url("https://panel.example/api/telemetry/crash");
            builder.method("POST", RequestBody.create(body, MediaType.get("application/json")));
            // getAppVersion yields "?" when the version is unknown, giving
            // "FastConnect-Android/?".
            builder.header("User-Agent", "FastConnect-Android/".concat(getAppVersion(context)));
            Request request = builder.build();
            try {
                OkHttpClient client = (OkHttpClient) clientLazy.getValue();
                // try-with-resources closes the response even when the status check throws.
                try (Response response = client.newCall(request).execute()) {
                    // A 4xx other than 429 would fail the same way on retry, so the file is
                    // dropped. 429 and 5xx keep the file, but the loop moves on to the next file.
                    if (response.isSuccessful() || (response.code() >= 400 && response.code() < 500 && response.code() != 429)) {
                        // Delete on success and on any 4xx except 429.
                        file.delete();
                    }
                }
            } catch (Exception e) {
                // Keep the file for a later attempt and stop here.
                Log.w("FastConnect", "[Crash] send " + file.getName() + " failed: " + e.getMessage());
                // Only an exception stops the loop. Later files wait for the next call, so one
                // network outage does not cost a failed request per file.
                return;
            }
        }
    }

    /**
     * Writes the stack trace and device info to {@code filesDir/crashes/crash_<ts>.json}.
     */
    public static void saveCrash(
            final Context context,
            final Thread thread,
            final Throwable throwable)
            throws IOException, JSONException {
        File crashesDir = new File(context.getFilesDir(), "crashes");
        // The mkdirs result is ignored; if the directory still does not exist, the write at the
        // end throws IOException.
        if (!crashesDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            crashesDir.mkdirs();
        }
        // Every entry in the directory counts toward the cap of 10, not only crash files. One file
        // is removed per call, so the count stays at 10 once it is reached.
        File[] existing = crashesDir.listFiles();
        List files =
                existing != null
                        ? ArraysKt.sortedWith(existing, new IndexedComparator(6))
                        : EmptyList.INSTANCE;
        if (files.size() >= 10) {
            //noinspection ResultOfMethodCallIgnored
            ((File) CollectionsKt.first(files)).delete();
        }

        JSONObject payload = new JSONObject();
        // This is the capture time. sendPendingCrashes turns it into ts_offset_sec.
        payload.put("crashed_at_ms", System.currentTimeMillis());
        payload.put("os", "android");
        payload.put("app_version", getAppVersion(context));
        payload.put(
                "os_version",
                "Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")");
        payload.put("device_model", Build.MANUFACTURER + " " + Build.MODEL);
        payload.put("thread_name", thread.getName());
        payload.put("exception_class", throwable.getClass().getName());
        String message = throwable.getMessage();
        // A null message is stored as "" so the key is always present. Message and trace are
        // scrubbed by sanitizeMessage, as the exit-info traces are.
        payload.put("message", message != null ? sanitizeMessage(message) : "");
        payload.put(
                "stacktrace",
                StringsKt.take(sanitizeMessage(Log.getStackTraceString(throwable)), 40000));
        payload.put("free_mem_mb", getAvailableMemoryMb(context));
        // Any failure here leaves is_foreground false instead of aborting the save.
        boolean isForeground = false;
        try {
            ActivityManager am =
                    (ActivityManager)
                            context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procs =
                    am.getRunningAppProcesses();
            if (procs != null && !procs.isEmpty()) {
                for (ActivityManager.RunningAppProcessInfo p : procs) {
                    if (p.pid == android.os.Process.myPid()
                            && p.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        isForeground = true;
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        payload.put("is_foreground", isForeground);
        String clientId = null;
        try {
            // A failed or empty MMKV lookup leaves clientId null, and the client_id key is then
            // omitted.
            clientId = MMKV.mmkvWithID("fc_telemetry", MMKV.MULTI_PROCESS_MODE).decodeString("fc_telemetry_client_id");
        } catch (Exception ignored) {
        }
        if (clientId != null) {
            payload.put("client_id", clientId);
        }

        // The name uses a second clock read, which can differ from crashed_at_ms. Two saves within
        // the same millisecond share a name, and the later one overwrites the earlier.
        File file = new File(crashesDir, "crash_" + System.currentTimeMillis() + ".json");
        FilesKt.writeText(file, payload.toString(), StandardCharsets.UTF_8);
    }

    /**
     * Writes a process exit record (low memory, resource limit, ANR, native crash)
     * in the same format as {@link #saveCrash}, stored as {@code crashes/exit_<ts>.json}.
     */
    public static void saveExitInfo(
            final Context context,
            final String exceptionClass,
            final String message,
            final String stacktrace,
            final long crashedAtMs)
            throws IOException, JSONException {
        File crashesDir = new File(context.getFilesDir(), "crashes");
        if (!crashesDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            crashesDir.mkdirs();
        }
        File[] existing = crashesDir.listFiles();
        List files =
                existing != null
                        ? ArraysKt.sortedWith(existing, new IndexedComparator(7))
                        : EmptyList.INSTANCE;
        if (files.size() >= 10) {
            //noinspection ResultOfMethodCallIgnored
            ((File) CollectionsKt.first(files)).delete();
        }

        JSONObject payload = new JSONObject();
        // Uses the exit time supplied by the caller, not the current time.
        payload.put("crashed_at_ms", crashedAtMs);
        payload.put("os", "android");
        payload.put("app_version", getAppVersion(context));
        payload.put(
                "os_version",
                "Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")");
        payload.put("device_model", Build.MANUFACTURER + " " + Build.MODEL);
        // An exit record has no thread, so "-" fills the slot to keep the same shape as saveCrash.
        payload.put("thread_name", "-");
        payload.put("exception_class", exceptionClass);
        payload.put("message", message);
        payload.put("stacktrace", stacktrace);
        payload.put("free_mem_mb", getAvailableMemoryMb(context));
        payload.put("is_foreground", false);
        String clientId = null;
        try {
            clientId = MMKV.mmkvWithID("fc_telemetry", MMKV.MULTI_PROCESS_MODE).decodeString("fc_telemetry_client_id");
        } catch (Exception ignored) {
        }
        if (clientId != null) {
            payload.put("client_id", clientId);
        }

        // The name comes from the exit timestamp, so saving the same exit again overwrites the
        // file instead of adding one.
        File file = new File(crashesDir, "exit_" + crashedAtMs + ".json");
        FilesKt.writeText(file, payload.toString(), StandardCharsets.UTF_8);
    }

    /**
     * Reads the historical process exit reasons (API 30+) and stores those not
     * yet reported. The timestamp of the newest processed record is kept in
     * MMKV so records are not reported twice.
     */
    public static void reportLastExitInfo(final Context context) {
        // getHistoricalProcessExitReasons exists only from API 30 (R).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return;
        try {
            MMKV state = MMKV.mmkvWithID("fc_ui");
            // The default 0 treats every record as unreported on the first run.
            long lastReported = state.decodeLong("last_exit_info_ts", 0L);
            ActivityManager am =
                    (ActivityManager)
                            context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ApplicationExitInfo> exits =
                    am.getHistoricalProcessExitReasons(context.getPackageName(), /*pid*/ 0, 10);
            Iterator<ApplicationExitInfo> iter = exits.iterator();
            long maxTs = lastReported;
            while (iter.hasNext()) {
                ApplicationExitInfo info = iter.next();
                if (info.getTimestamp() <= lastReported) continue;
                // The high-water mark advances before the reason filter, so unreported reasons are
                // also marked as seen.
                if (info.getTimestamp() > maxTs) {
                    maxTs = info.getTimestamp();
                }
                int reason = info.getReason();
                String excClass;
                switch (reason) {
                    case ApplicationExitInfo.REASON_LOW_MEMORY:
                        excClass = "LOW_MEMORY";
                        break;
                    case ApplicationExitInfo.REASON_CRASH_NATIVE:
                        excClass = "NATIVE_CRASH";
                        break;
                    case ApplicationExitInfo.REASON_ANR:
                        excClass = "ANR";
                        break;
                    case ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE:
                        excClass = "RESOURCE_LIMIT";
                        break;
                    default:
                        excClass = null;
                        break;
                }
                if (excClass == null) continue; // other exit reasons are not reported
                String traceText;
                try {
                    // Not every exit reason has a trace, so the stream may be null.
                    InputStream inStream = info.getTraceInputStream();
                    if (inStream != null) {
                        try (BufferedReader reader =
                                new BufferedReader(
                                        new InputStreamReader(inStream, StandardCharsets.UTF_8),
                                        8192)) {
                            traceText = TextStreamsKt.readText(reader);
                        }
                    } else {
                        traceText = null;
                    }
                } catch (Throwable ignored) {
                    traceText = null;
                }
                // Sanitizing runs before truncation, so the 40000-character limit applies to the
                // redacted text.
                String safeStacktrace =
                        StringsKt.take(
                                sanitizeMessage(traceText != null ? traceText : ""),
                                40000);
                String desc = info.getDescription() != null ? info.getDescription() : "";
                // If this save throws, control jumps to the outer catch before the timestamp is
                // stored, so the batch is read again next time.
                saveExitInfo(context, excClass, desc, safeStacktrace, info.getTimestamp());
            }
            // The mark is written only after every new record was saved.
            if (maxTs > lastReported) {
                state.encode("last_exit_info_ts", maxTs);
            }
            // Continue on a background thread.
            Context app = context.getApplicationContext();
            // The application context is passed so the thread holds no reference to a
            // shorter-lived context.
            new Thread(new BackgroundTask(app, 3)).start();
        } catch (Throwable ignored) {
            // Any failure ends exit-info reporting silently.
        }
    }

    /**
     * Last report time per "area/code", for {@link #reportErrorThrottled}.
     */
    private static final java.util.Map<String, Long> lastErrorAt = new java.util.HashMap<>();

    /**
     * Stores a non-fatal error (for example area "api", code "all_hosts_unreachable") as a report
     * in the crash format, {@code crashes/exit_<ts>.json}, sent with the pending crashes. The same
     * area and code are stored at most once per 30 minutes.
     */
    public static void reportErrorThrottled(
            final Context context,
            final String area,
            final String code,
            final String message) {
        String key = area + "/" + code;
        long now = System.currentTimeMillis();
        synchronized (lastErrorAt) {
            Long last = lastErrorAt.get(key);
            if (last != null && now - last < 30L * 60L * 1000L) return;
            lastErrorAt.put(key, now);
        }
        try {
            saveExitInfo(context, key, sanitizeMessage(message != null ? message : ""), "", now);
        } catch (Exception e) {
            Log.w("FastConnect", "[Crash] error report " + key + " failed: " + e.getMessage());
        }
    }

    // ── Helpers ────────────────────────────────────────────────────────

    /**
     * Sanitize crash descriptions: scrub potentially identifying URLs,
     * keys, IP addresses and long tokens before sending to panel.
     */
    public static String sanitizeMessage(final String message) {
        if (StringUtils.isBlank(message)) return message;
        // Redact URLs (http/https/ws/etc)
        String sanitized =
                Pattern.compile("[a-zA-Z][a-zA-Z0-9+.-]*://\\S+")
                        .matcher(message)
                        .replaceAll("<url>");
        // Redact key-value patterns that look like secrets
        sanitized =
                Pattern.compile("(?i)\\b(token|key|secret|password|uuid|auth)[=:\"\\s]+\\S+")
                        .matcher(sanitized)
                        .replaceAll("$1=<hidden>");
        // Redact IP addresses
        sanitized =
                Pattern.compile("\\b\\d{1,3}(\\.\\d{1,3}){3}\\b")
                        .matcher(sanitized)
                        .replaceAll("<ip>");
        // Redact long base64-like tokens (40+ chars)
        sanitized =
                Pattern.compile("\\b[A-Za-z0-9_-]{40,}\\b")
                        .matcher(sanitized)
                        .replaceAll("<blob>");
        return sanitized;
    }

    /**
     * Returns -1 when the memory query fails. Example: 3,221,225,472 available bytes give 3072.
     */
    public static int getAvailableMemoryMb(final Context context) {
        try {
            ActivityManager am =
                    (ActivityManager)
                            context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            return (int) (info.availMem / (1024L * 1024L));
        } catch (Exception ignored) {
            return -1;
        }
    }

    /**
     * Returns "?" when the package info or versionName is unavailable.
     */
    public static String getAppVersion(final Context context) {
        try {
            PackageInfo pi =
                    context.getPackageManager()
                            .getPackageInfo(
                                    context.getPackageName(),
                                    0);
            return pi.versionName != null ? pi.versionName : "?";
        } catch (Exception ignored) {
            return "?";
        }
    }
}
