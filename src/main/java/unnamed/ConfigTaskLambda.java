/*
 * Runs short background jobs as one Kotlin suspend lambda: a config import, a balance refresh, an
 * HTTP download probe, a subscription status check, two TCP latency pings, and several callbacks.
 * A caller builds an instance holding receiver and arg. The coroutine machinery calls create,
 * which copies those inputs into a fresh instance bound to a continuation, and invoke then runs
 * invokeSuspend on that copy. Most errors in the computing kinds are caught and replaced by fixed
 * fallback values instead of being thrown. The callback kinds hand arg to the function stored in
 * receiver.
 */
package unnamed;

import android.content.Context;

import com.belvetec.ang.cabinet.CabinetApi;
import com.belvetec.ang.cabinet.LoginActivity;
import com.belvetec.ang.cabinet.UpdateChecker;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.handler.AngConfigManager;
import com.belvetec.ang.handler.MmkvManager;
import com.belvetec.ang.tv.TvServerListActivity;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlin.Pair;
import kotlin.Result.Failure;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One suspend lambda class shared by eleven unrelated tasks; kind picks the task, and invoke,
 * invokeSuspend and create must all agree on the same kind numbers.
 */
public final class ConfigTaskLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Task selector. create passes it through for each listed kind and maps any other value to 12,
     * the installer task.
     */
    public final int kind;

    /**
     * Main input, which depends on kind: an import string, an API object, a URL, a profile key, a
     * profile, a file, an error holder, an update list or release info.
     */
    public final Object arg;
    /**
     * Second input or callback. It is not final because create overwrites it with the coroutine
     * scope for kinds 0, 1 and 4, and the three-argument constructor leaves it null until then.
     */
    public Object receiver;

    /**
     * Only constructor for kind 6, the server ping; the other kinds come through the
     * four-argument or three-argument constructors.
     */
    public ConfigTaskLambda(String str, Context context, Continuation continuation) {
        super(2, continuation);
        this.kind = 6;
        this.arg = str;
        this.receiver = context;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Kinds 0 to 7 return the task's result, while 8 and above run for side effects and
        // always return Unit.
        switch (this.kind) {
            case 0:
                // create builds a fresh instance bound to the continuation. Unit is passed as the
                // resume value, so the throwOnFailure check in invokeSuspend finds no failure.
                return ((ConfigTaskLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((ConfigTaskLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 2:
                return ((ConfigTaskLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 4:
                return ((ConfigTaskLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 6:
                return ((ConfigTaskLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 7:
                return ((ConfigTaskLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 8:
                ((ConfigTaskLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            case 9:
                ((ConfigTaskLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            case 10:
                ((ConfigTaskLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            case 11:
                ((ConfigTaskLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            default:
                ((ConfigTaskLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.kind) {
            case 0:
                // Rethrows if the coroutine was resumed with a failure. With the Unit passed from
                // invoke it does nothing.
                ResultKt.throwOnFailure(obj);
                Object imported = this.arg;
                try {
                    imported = AngConfigManager.INSTANCE.importBatchConfig((String) imported, "fc_bootstrap", true);
                } catch (Throwable error) {
                    // Any Throwable from the import is turned into a Failure marker, so the task
                    // does not propagate import errors.
                    imported = new Failure(error);
                }
                Integer zero = new Integer(0);
                // On failure the result is Pair(0, 0). On success whatever importBatchConfig
                // returned is passed back unchanged.
                return imported instanceof Failure ? new Pair(new Integer(0), zero) : imported;
            case 1:
                ResultKt.throwOnFailure(obj);
                Object balance = this.arg;
                try {
                    int refreshBalanceKopeks = ((CabinetApi) balance).refreshBalanceKopeks();
                    balance = new Integer(refreshBalanceKopeks);
                } catch (Throwable error) {
                    balance = new Failure(error);
                }
                // The result is the balance in kopeks as an Integer, or null when the API call
                // threw.
                return !(balance instanceof Failure) ? balance : null;
            case 2:
                ResultKt.throwOnFailure(obj);
                FailoverManager failoverManager = FailoverManager.INSTANCE;
                // receiver holds the HTTP client and arg holds the URL, both filled by the
                // four-argument constructor.
                OkHttpClient dohClient = (OkHttpClient) this.receiver;
                String url = (String) this.arg;
                Object probeResult;
                try {
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(url);
                    requestBuilder.get();
                    Response response = dohClient.newCall(requestBuilder.build()).execute();
                    boolean received = false;
                    try {
                        int code = response.code();
                        // Only 2xx and 3xx statuses count. For example, a 404 leaves received
                        // false without reading the body.
                        if (200 <= code && code < 400) {
                            ResponseBody body = response.body();
                            if (body != null) {
                                InputStream stream = body.byteStream();
                                byte[] buffer = new byte[2048];
                                int total;
                                int read;
                                // reads until 1 KiB has arrived or the body ends
                                for (total = 0; total < 1024; total += read) {
                                    read = stream.read(buffer);
                                    if (read < 0) {
                                        break;
                                    }
                                }
                                // Reads of 700 and then 500 bytes total 1200, which is success. An
                                // 800-byte body that ends early gives false. The total can
                                // overshoot 1024 because one read fills up to 2048 bytes.
                                if (total >= 1024) {
                                    received = true;
                                }
                            }
                        }
                    } catch (Throwable responseError) {
                        // On error the response is closed with the failure attached, and the
                        // failure is rethrown, then turned into false below.
                        CloseableKt.closeFinally(response, responseError);
                        throw responseError;
                    }
                    // On success the response is closed even though the body may not have been
                    // read to its end.
                    response.close();
                    probeResult = Boolean.valueOf(received);
                } catch (Throwable requestError) {
                    probeResult = new Failure(requestError);
                }
                // Any request or network error yields false, so the result is never null.
                return (Boolean) (probeResult instanceof Failure ? Boolean.FALSE : probeResult);
            case 4:
                ResultKt.throwOnFailure(obj);
                Object obj4 = this.arg;
                try {
                    // An unset api throws here. Because this is inside the try, the task yields
                    // Pair(false, false).
                    CabinetApi cabinetApi = ((LoginActivity) obj4).api;
                    if (cabinetApi == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("api");
                        throw null;
                    }
                    Object obj5 = cabinetApi.getSubscriptionInfo().get("subscription");
                    Map map = obj5 instanceof Map ? (Map) obj5 : null;
                    Object obj6 = map != null ? map.get("days_left") : null;
                    Number number = obj6 instanceof Number ? (Number) obj6 : null;
                    // A missing or non-numeric days_left counts as 0.
                    int intValue = number != null ? number.intValue() : 0;
                    // The first flag is true when the map is absent or days_left is 0 or less. No
                    // subscription gives (true, false), and days_left 5 with is_trial true gives
                    // (false, true).
                    Boolean valueOf = Boolean.valueOf(map == null || intValue <= 0);
                    Object obj7 = map != null ? map.get("is_trial") : null;
                    Boolean bool = Boolean.TRUE;
                    // The second flag is true only for a Boolean true. A string "true" gives
                    // false.
                    obj4 = new Pair(valueOf, Boolean.valueOf(Intrinsics.areEqual(obj7 instanceof Boolean ? (Boolean) obj7 : null, bool)));
                } catch (Throwable th3) {
                    obj4 = new Failure(th3);
                }
                Boolean bool2 = Boolean.FALSE;
                Pair pair = new Pair(bool2, bool2);
                // API errors give Pair(false, false), which differs from the no-subscription
                // result (true, false).
                return !(obj4 instanceof Failure) ? obj4 : pair;
            case 6:
                ResultKt.throwOnFailure(obj);
                // arg is the profile key. A key that decodes to nothing makes the task return
                // null.
                ProfileItem decodeServerConfig = MmkvManager.INSTANCE.decodeServerConfig((String) this.arg);
                if (decodeServerConfig != null) {
                    Context context = (Context) this.receiver;
                    String server = decodeServerConfig.getServer();
                    String serverPort = decodeServerConfig.getServerPort();
                    // The port defaults to 443 when serverPort is null or not an integer, such as
                    // "abc".
                    int port = 443;
                    if (serverPort != null) {
                        Integer parseIntOrNull = StringsKt.toIntOrNull(serverPort);
                        if (parseIntOrNull != null) {
                            port = parseIntOrNull.intValue();
                        }
                    }
                    if (server != null && !StringUtils.isBlank(server)) {
                        int best = -1;
                        // Two attempts keep the smallest non-negative time: 120 then 95 gives 95,
                        // -1 then 80 gives 80, and two failures return null.
                        for (int attempt = 0; attempt < 2; attempt++) {
                            int probe;
                            if (context != null) {
                                // With a context, TcpProbe does the measuring. Without one, a
                                // plain socket connect with a 1500 ms timeout is timed in
                                // milliseconds.
                                probe = TcpProbe.probe(context, port, server);
                            } else {
                                long currentTimeMillis = System.currentTimeMillis();
                                try {
                                    Socket socket = new Socket();
                                    long currentTimeMillis2;
                                    try {
                                        socket.connect(new InetSocketAddress(server, port), 1500);
                                        currentTimeMillis2 = System.currentTimeMillis();
                                    } catch (Throwable th4) {
                                        CloseableKt.closeFinally(socket, th4);
                                        throw th4;
                                    }
                                    probe = (int) (currentTimeMillis2 - currentTimeMillis);
                                    socket.close();
                                } catch (Exception unused) {
                                    // Any connect failure, including a timeout, records this
                                    // attempt as -1.
                                    probe = -1;
                                }
                            }
                            if (probe >= 0 && (best < 0 || probe < best)) {
                                best = probe;
                            }
                        }
                        if (best >= 0) {
                            // The result carries the key, the profile remarks and the best time in
                            // ms.
                            return new PingResult((String) this.arg, decodeServerConfig.getRemarks(), best);
                        }
                    }
                }
                return null;
            case 7:
                ResultKt.throwOnFailure(obj);
                ProfileItem profileItem = (ProfileItem) this.arg;
                String server2 = profileItem.getServer();
                String serverPort2 = profileItem.getServerPort();
                int port = 443;
                if (serverPort2 != null) {
                    Integer parseIntOrNull2 = StringsKt.toIntOrNull(serverPort2);
                    if (parseIntOrNull2 != null) {
                        port = parseIntOrNull2.intValue();
                    }
                }
                long j = -1;
                // An empty host or a non-positive port returns -1 without connecting.
                if (server2 == null || server2.length() == 0 || port <= 0) {
                    return new Long(-1L);
                }
                try {
                    long nanoTime = System.nanoTime();
                    Socket socket2 = new Socket();
                    try {
                        // Uses a 3000 ms connect timeout, and the socket is closed on both the
                        // success and the error path.
                        socket2.connect(new InetSocketAddress(server2, port), 3000);
                    } catch (Throwable th6) {
                        CloseableKt.closeFinally(socket2, th6);
                        throw th6;
                    }
                    socket2.close();
                    // Converts nanoseconds to whole milliseconds by truncating division, so
                    // 42,700,000 ns gives 42.
                    j = (System.nanoTime() - nanoTime) / 1000000;
                } catch (Exception unused4) {
                }
                return new Long(j);
            case 8:
                ResultKt.throwOnFailure(obj);
                ((Function1) this.receiver).invoke((File) this.arg);
                return Unit.INSTANCE;
            case 9:
                ResultKt.throwOnFailure(obj);
                Function1 onError = (Function1) this.receiver;
                // The exception is read from the shared ref when the task runs, not when it was
                // built, so a value stored after creation is still seen.
                Exception error = (Exception) ((Ref.ObjectRef) this.arg).element;
                String message = error != null ? error.getMessage() : null;
                if (message == null) {
                    // Fallback text, used when no exception was recorded or it had no message.
                    message = "ошибка загрузки";
                }
                onError.invoke(message);
                return Unit.INSTANCE;
            case 10:
                ResultKt.throwOnFailure(obj);
                ((UpdateCallback) this.receiver).invoke((List) this.arg);
                return Unit.INSTANCE;
            case 11:
                ResultKt.throwOnFailure(obj);
                ((Function1) this.receiver).invoke((ReleaseInfo) this.arg);
                return Unit.INSTANCE;
            default:
                ResultKt.throwOnFailure(obj);
                String[] strArr = UpdateChecker.MONTH_NAMES;
                // Kind 12 and any unlisted kind open the installer for the file in arg, using the
                // context in receiver.
                UpdateChecker.openInstaller((Context) this.receiver, (File) this.arg);
                return Unit.INSTANCE;
        }
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // obj is the coroutine scope. Each case rebuilds the same kind with its inputs and the new
        // continuation.
        switch (this.kind) {
            case 0:
                ConfigTaskLambda importTask = new ConfigTaskLambda((String) this.arg, continuation, 0);
                // For kinds 0, 1 and 4 the scope replaces receiver. Those tasks never read
                // receiver in invokeSuspend.
                importTask.receiver = obj;
                return importTask;
            case 1:
                ConfigTaskLambda balanceTask = new ConfigTaskLambda((CabinetApi) this.arg, continuation, 1);
                balanceTask.receiver = obj;
                return balanceTask;
            case 2:
                return new ConfigTaskLambda((OkHttpClient) this.receiver, (String) this.arg, continuation, 2);
            case 4:
                ConfigTaskLambda statusTask = new ConfigTaskLambda((LoginActivity) this.arg, continuation, 4);
                statusTask.receiver = obj;
                return statusTask;
            case 6:
                // Kind 6 goes through the three-argument constructor, which fixes kind at 6.
                return new ConfigTaskLambda((String) this.arg, (Context) this.receiver, continuation);
            case 7:
                return new ConfigTaskLambda((TvServerListActivity) this.receiver, (ProfileItem) this.arg, continuation, 7);
            case 8:
                return new ConfigTaskLambda((Function1) this.receiver, (File) this.arg, continuation, 8);
            case 9:
                return new ConfigTaskLambda((Function1) this.receiver, (Ref.ObjectRef) this.arg, continuation, 9);
            case 10:
                return new ConfigTaskLambda((UpdateCallback) this.receiver, (List) this.arg, continuation, 10);
            case 11:
                return new ConfigTaskLambda((Function1) this.receiver, (ReleaseInfo) this.arg, continuation, 11);
            default:
                // Any kind without its own case becomes 12.
                return new ConfigTaskLambda((Context) this.receiver, (File) this.arg, continuation, 12);
        }
    }

    public ConfigTaskLambda(Object obj, Object obj2, Continuation continuation, int i) {
        // Arity 2 matches the scope and continuation that invoke takes.
        super(2, continuation);
        this.kind = i;
        this.receiver = obj;
        this.arg = obj2;
    }

    /**
     * Leaves receiver null, and create later sets it to the scope.
     */
    public ConfigTaskLambda(Object obj, Continuation continuation, int i) {
        super(2, continuation);
        this.kind = i;
        this.arg = obj;
    }
}
