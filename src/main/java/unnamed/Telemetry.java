/*
 * Queues connection probe results and posts them in batches as JSON over OkHttp. recordProbe
 * appends under a shared lock and, once 50 probes are queued or five minutes have passed since the
 * last flush, hands a snapshot of the queue to a DeferredTask on a new thread. sendProbes builds
 * one payload with a client id, app version, detected network type, an optional hashed email and
 * each probe's age in seconds, then posts it synchronously. getClientId keeps a stable id in a
 * multi-process MMKV store, which also holds the enabled flag that gates recording.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.provider.Settings;

import com.tencent.mmkv.MMKV;
import com.belvetec.ang.cabinet.CabinetApi;
import com.belvetec.ang.handler.MmkvManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class Telemetry {

    /**
     * Epoch millis of the last flush, read and written only under lock; it starts at 0, so the
     * first recorded probe always triggers a flush.
     */
    public static long lastFlushMillis;

    /**
     * OkHttpClient built by the Initializer on the first getValue, which happens in sendProbes.
     */
    public static final Lazy httpClient;

    /**
     * Probes not yet handed off for sending; guarded by lock.
     */
    public static final ArrayList pendingProbes;

    public static final Object lock;

    static {
        Initializer initializer = new Initializer(28);
        httpClient = LazyKt.lazy(initializer);
        pendingProbes = new ArrayList<>();
        lock = new Object();
    }

    public static final void recordProbe(Context context, String serverGuid, String serverRemarks, boolean success, Integer latencyMs, Integer tcpMs) {
        MMKV store = MMKV.mmkvWithID("fc_telemetry", MMKV.MULTI_PROCESS_MODE);
        store.getClass();
        // Probes are dropped when telemetry is switched off; a missing flag counts as enabled.
        if (!store.decodeBool("fc_telemetry_enabled", true)) {
            return;
        }
        synchronized (lock) {
            pendingProbes.add(new ProbeRecord(serverGuid, serverRemarks, success, latencyMs, tcpMs, System.currentTimeMillis()));
            long now = System.currentTimeMillis();
            long sinceLastFlush = now - lastFlushMillis;
            // Send the batch once 50 probes are queued or five minutes have passed
            if (pendingProbes.size() >= 50 || sinceLastFlush >= 300000L) {
                // The queue is copied and cleared while the lock is held, so the sender works on
                // its own list and later probes start a fresh queue; the new thread keeps
                // recordProbe from waiting on that work.
                List batch = CollectionsKt.toList(pendingProbes);
                pendingProbes.clear();
                lastFlushMillis = now;
                new Thread(new DeferredTask(6, context, batch)).start();
            }
        }
    }

    public static void sendProbes(Context context, List batch) {
        try {
            String appVersion;
            String userHash;
            String networkType = "other";
            String agentVersion = "?";
            // An empty batch sends nothing and never computes the client id.
            if (!batch.isEmpty()) {
                String clientId = Telemetry.getClientId(context);
                long sentAt = System.currentTimeMillis();
                JSONObject payload = new JSONObject();
                payload.put("client_id", clientId);
                payload.put("os", "android");
                try {
                    String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                    if (versionName != null) {
                        appVersion = versionName;
                    } else {
                        appVersion = "?";
                    }
                } catch (Exception unused) {
                    appVersion = "?";
                }
                payload.put("app_version", appVersion);
                try {
                    Object systemService = context.getSystemService("connectivity");
                    systemService.getClass();
                    ConnectivityManager connectivityManager = (ConnectivityManager) systemService;
                    Network[] allNetworks = connectivityManager.getAllNetworks();
                    allNetworks.getClass();
                    int length = allNetworks.length;
                    boolean ethernet = false;
                    int i = 0;
                    boolean wifi = false;
                    boolean cellular = false;
                    // Only networks that are validated, have internet capability and are not VPNs
                    // count. Priority is ethernet, then wifi, then cellular: a device with
                    // validated wifi and cellular reports wifi. A failure anywhere leaves the type
                    // as other.
                    while (i < length) {
                        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(allNetworks[i]);
                        if (networkCapabilities != null && !networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                                ethernet = true;
                            }
                            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                wifi = true;
                            }
                            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                                cellular = true;
                            }
                        }
                        i++;
                    }
                    if (ethernet) {
                        networkType = "ethernet";
                    } else if (wifi) {
                        networkType = "wifi";
                    } else if (cellular) {
                        networkType = "cellular";
                    }
                } catch (Exception unused2) {
                }
                payload.put("network_type", networkType);
                try {
                    String email = new CabinetApi(context).getEmail();
                    // The email is lowercased and prefixed with a fixed salt before SHA-256, so
                    // addresses that differ only in case hash the same; a blank email or any error
                    // omits user_hash.
                    if (email != null && !StringUtils.isBlank(email)) {
                        String normalizedEmail = email.toLowerCase(Locale.ROOT);
                        normalizedEmail.getClass();
                        byte[] bytes = "swiftlink-user-v1:".concat(normalizedEmail).getBytes(StandardCharsets.UTF_8);
                        bytes.getClass();
                        byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes);
                        digest.getClass();
                        userHash = CollectionsKt.joinToString(ArraysKt.asList(digest), "", "", "", -1, "...", new JoinItemTransform(0));
                    } else {
                        userHash = null;
                    }
                } catch (Exception unused3) {
                    userHash = null;
                }
                if (userHash != null) {
                    payload.put("user_hash", userHash);
                }
                JSONArray probes = new JSONArray();
                for (ProbeRecord record : (List<ProbeRecord>) batch) {
                    JSONObject probe = new JSONObject();
                    probe.put("server_guid", record.serverGuid);
                    String remarks = record.serverRemarks;
                    if (remarks != null) {
                        probe.put("server_remarks", remarks);
                    }
                    probe.put("success", record.success);
                    Integer latency = record.latencyMs;
                    if (latency != null) {
                        probe.put("latency_ms", latency.intValue());
                    }
                    Integer tcp = record.tcpMs;
                    if (tcp != null) {
                        probe.put("tcp_ms", tcp.intValue());
                    }
                    // Each probe reports its age in whole seconds relative to sentAt: a probe
                    // recorded 90500 ms earlier gives 90, and a timestamp later than sentAt is
                    // clamped to 0.
                    int offsetSeconds = (int) ((sentAt - record.timestampMillis) / 1000);
                    if (offsetSeconds < 0) {
                        offsetSeconds = 0;
                    }
                    probe.put("ts_offset_sec", offsetSeconds);
                    probes.put(probe);
                }
                payload.put("probes", probes);
                String body = payload.toString();
                body.getClass();
                RequestBody requestBody = RequestBody.create(body, MediaType.get("application/json"));
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url("https://panel.example/api/telemetry/probe");
                requestBuilder.method("POST", requestBody);
                try {
                    // The app version is read again for the User-Agent, falling back to ? when it
                    // is missing or unreadable.
                    String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                    if (versionName != null) {
                        agentVersion = versionName;
                    }
                } catch (Exception unused4) {
                }
                requestBuilder.header("User-Agent", "SwiftLink-Android/".concat(agentVersion));
                Request request = requestBuilder.build();
                OkHttpClient client = (OkHttpClient) Telemetry.httpClient.getValue();
                client.getClass();
                // execute blocks the calling thread until the server answers; the response is
                // closed on both the normal and the failure path.
                Response response = client.newCall(request).execute();
                try {
                    batch.size();
                } catch (Throwable failure) {
                    try {
                        throw failure;
                    } finally {
                        CloseableKt.closeFinally(response, failure);
                    }
                }
                response.close();
            }
        } catch (Throwable thrown) {
            // Any failure, including network errors, reaches the caller as an unchecked throw.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the cached id when non-empty. Otherwise it hashes a fixed prefix plus ANDROID_ID
     * with SHA-256, or uses a random UUID when ANDROID_ID is null, empty or unreadable, and stores
     * the result so later calls and other processes reuse it.
     */
    public static String getClientId(Context context) throws NoSuchAlgorithmException {
        String androidId;
        String clientId;
        MMKV store = MMKV.mmkvWithID("fc_telemetry", MMKV.MULTI_PROCESS_MODE);
        store.getClass();
        String cachedId = store.decodeString("fc_telemetry_client_id");
        if (!(cachedId == null || cachedId.length() == 0)) {
            return cachedId;
        }
        try {
            String secureId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            if (secureId != null) {
                androidId = secureId;
            } else {
                androidId = "";
            }
        } catch (Exception unused) {
            androidId = "";
        }
        if (androidId.length() > 0) {
            byte[] bytes = "swiftlink-telemetry-v1:".concat(androidId).getBytes(StandardCharsets.UTF_8);
            bytes.getClass();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes);
            digest.getClass();
            clientId = CollectionsKt.joinToString(ArraysKt.asList(digest), "", "", "", -1, "...", new SwitchFunction(29));
        } else {
            clientId = UUID.randomUUID().toString();
            clientId.getClass();
        }
        store.encode("fc_telemetry_client_id", clientId);
        return clientId;
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
