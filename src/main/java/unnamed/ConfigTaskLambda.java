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
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One suspend lambda class shared by eleven unrelated tasks; state picks the task, and invoke,
 * invokeSuspend and create must all agree on the same state numbers.
 */
public final class ConfigTaskLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int state;

    public final Object arg;
    public Object receiver;

    /**
     * Only constructor for state 6, the server ping; the other states come through the
     * four-argument or three-argument constructors.
     */
    public ConfigTaskLambda(String str, Context context, Continuation continuation) {
        super(2, continuation);
        this.state = 6;
        this.arg = str;
        this.receiver = context;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // States 0 to 7 return the task's result, while 8 and above run for side effects and
        // always return Unit.
        switch (this.state) {
            case 0:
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
        switch (this.state) {
            case 0:
                CoroutineUtils.throwOnFailure(obj);
                Object obj2 = this.arg;
                try {
                    // Failure of the batch import is swallowed and reported as a pair of zeros
                    // instead of an exception.
                    obj2 = AngConfigManager.INSTANCE.importBatchConfig((String) obj2, "fc_bootstrap", true);
                } catch (Throwable th) {
                    obj2 = new Failure(th);
                }
                Integer num = new Integer(0);
                return obj2 instanceof Failure ? new Pair(new Integer(0), num) : obj2;
            case 1:
                CoroutineUtils.throwOnFailure(obj);
                Object obj3 = this.arg;
                try {
                    int refreshBalanceKopeks = ((CabinetApi) obj3).refreshBalanceKopeks();
                    obj3 = new Integer(refreshBalanceKopeks);
                } catch (Throwable th2) {
                    obj3 = new Failure(th2);
                }
                // Any failure while refreshing the balance yields null, so callers must treat null
                // as unknown balance.
                return !(obj3 instanceof Failure) ? obj3 : null;
            case 2:
                CoroutineUtils.throwOnFailure(obj);
                FailoverManager failoverManager = FailoverManager.INSTANCE;
                OkHttpClient dohClient = (OkHttpClient) this.receiver;
                String url = (String) this.arg;
                Object probeResult;
                try {
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(url);
                    requestBuilder.get();
                    Response response = new HttpCall(dohClient, requestBuilder.build()).execute();
                    boolean received = false;
                    try {
                        int code = response.code();
                        // Only 2xx and 3xx responses count; a redirect response is accepted as is
                        // and is not followed here.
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
                                if (total >= 1024) {
                                    received = true;
                                }
                            }
                        }
                    } catch (Throwable responseError) {
                        // On error the response is closed with the failure attached, and the
                        // failure is rethrown, then turned into false below.
                        Compare.addSuppressed(response, responseError);
                        throw responseError;
                    }
                    response.close();
                    probeResult = Boolean.valueOf(received);
                } catch (Throwable requestError) {
                    probeResult = new Failure(requestError);
                }
                // Any request or read failure becomes false, so this case never throws for network
                // errors.
                return (Boolean) (probeResult instanceof Failure ? Boolean.FALSE : probeResult);
            case 4:
                CoroutineUtils.throwOnFailure(obj);
                Object obj4 = this.arg;
                try {
                    CabinetApi cabinetApi = ((LoginActivity) obj4).api;
                    if (cabinetApi == null) {
                        // Fails fast when the activity's api was never set; this throws rather
                        // than falling into the catch result.
                        Compare.checkNotNull("api");
                        throw null;
                    }
                    Object obj5 = cabinetApi.getSubscriptionInfo().get("subscription");
                    Map map = obj5 instanceof Map ? (Map) obj5 : null;
                    Object obj6 = map != null ? map.get("days_left") : null;
                    Number number = obj6 instanceof Number ? (Number) obj6 : null;
                    int intValue = number != null ? number.intValue() : 0;
                    // No subscription map or 0 or fewer days left both mean expired; for example
                    // days_left 3 gives false, absent gives true.
                    Boolean valueOf = Boolean.valueOf(map == null || intValue <= 0);
                    Object obj7 = map != null ? map.get("is_trial") : null;
                    Boolean bool = Boolean.TRUE;
                    // Trial is true only when is_trial is literally Boolean true; a string or
                    // number counts as false.
                    obj4 = new Pair(valueOf, Boolean.valueOf(Compare.areEqual(obj7 instanceof Boolean ? (Boolean) obj7 : null, bool)));
                } catch (Throwable th3) {
                    obj4 = new Failure(th3);
                }
                Boolean bool2 = Boolean.FALSE;
                Pair pair = new Pair(bool2, bool2);
                // Any failure yields (false, false), meaning not expired and not trial.
                return !(obj4 instanceof Failure) ? obj4 : pair;
            case 6:
                CoroutineUtils.throwOnFailure(obj);
                ProfileItem decodeServerConfig = MmkvManager.INSTANCE.decodeServerConfig((String) this.arg);
                if (decodeServerConfig != null) {
                    Context context = (Context) this.receiver;
                    String server = decodeServerConfig.getServer();
                    String serverPort = decodeServerConfig.getServerPort();
                    // Port falls back to 443 when it is missing or not a number.
                    int i = 443;
                    if (serverPort != null) {
                        Integer parseIntOrNull = StringReplacer.parseIntOrNull(serverPort);
                        if (parseIntOrNull != null) {
                            i = parseIntOrNull.intValue();
                        }
                    }
                    if (server != null && !StringUtils.isBlank(server)) {
                        int i2 = -1;
                        // Two attempts are made and the lowest nonnegative latency is kept, so one
                        // slow first connect does not decide the result.
                        for (int i3 = 0; i3 < 2; i3++) {
                            int probe;
                            if (context != null) {
                                probe = TcpProbe.probe(context, i, server);
                            } else {
                                long currentTimeMillis = System.currentTimeMillis();
                                try {
                                    Socket socket = new Socket();
                                    long currentTimeMillis2;
                                    try {
                                        // Fallback without a context is a raw TCP connect with a
                                        // 1500 ms timeout, timed in wall-clock milliseconds.
                                        socket.connect(new InetSocketAddress(server, i), 1500);
                                        currentTimeMillis2 = System.currentTimeMillis();
                                    } catch (Throwable th4) {
                                        Compare.addSuppressed(socket, th4);
                                        throw th4;
                                    }
                                    probe = (int) (currentTimeMillis2 - currentTimeMillis);
                                    socket.close();
                                } catch (Exception unused) {
                                    probe = -1;
                                }
                            }
                            if (probe >= 0 && (i2 < 0 || probe < i2)) {
                                i2 = probe;
                            }
                        }
                        // Returns null when both attempts failed or the server is blank.
                        if (i2 >= 0) {
                            return new PingResult((String) this.arg, decodeServerConfig.getRemarks(), i2);
                        }
                    }
                }
                return null;
            case 7:
                CoroutineUtils.throwOnFailure(obj);
                ProfileItem profileItem = (ProfileItem) this.arg;
                String server2 = profileItem.getServer();
                String serverPort2 = profileItem.getServerPort();
                int i4 = 443;
                if (serverPort2 != null) {
                    Integer parseIntOrNull2 = StringReplacer.parseIntOrNull(serverPort2);
                    if (parseIntOrNull2 != null) {
                        i4 = parseIntOrNull2.intValue();
                    }
                }
                long j = -1;
                // A missing host or a port of 0 or less returns -1 without any network attempt.
                if (server2 == null || server2.length() == 0 || i4 <= 0) {
                    return new Long(-1L);
                }
                try {
                    long nanoTime = System.nanoTime();
                    Socket socket2 = new Socket();
                    try {
                        // Uses a 3000 ms timeout and the monotonic clock; for example 42,000,000
                        // ns elapsed gives 42 ms.
                        socket2.connect(new InetSocketAddress(server2, i4), 3000);
                    } catch (Throwable th6) {
                        Compare.addSuppressed(socket2, th6);
                        throw th6;
                    }
                    socket2.close();
                    j = (System.nanoTime() - nanoTime) / 1000000;
                } catch (Exception unused4) {
                }
                return new Long(j);
            case 8:
                CoroutineUtils.throwOnFailure(obj);
                ((Function1) this.receiver).invoke((File) this.arg);
                return Unit.INSTANCE;
            case 9:
                CoroutineUtils.throwOnFailure(obj);
                Function1 function1 = (Function1) this.receiver;
                Exception exc = (Exception) ((Ref.ObjectRef) this.arg).element;
                String message = exc != null ? exc.getMessage() : null;
                if (message == null) {
                    // Fallback text shown when the error or its message is null.
                    message = "ошибка загрузки";
                }
                function1.invoke(message);
                return Unit.INSTANCE;
            case 10:
                CoroutineUtils.throwOnFailure(obj);
                ((UpdateCallback) this.receiver).invoke((List) this.arg);
                return Unit.INSTANCE;
            case 11:
                CoroutineUtils.throwOnFailure(obj);
                ((Function1) this.receiver).invoke((ReleaseInfo) this.arg);
                return Unit.INSTANCE;
            default:
                CoroutineUtils.throwOnFailure(obj);
                String[] strArr = UpdateChecker.MONTH_NAMES;
                UpdateChecker.openInstaller((Context) this.receiver, (File) this.arg);
                return Unit.INSTANCE;
        }
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.state) {
            case 0:
                ConfigTaskLambda configTaskLambda = new ConfigTaskLambda((String) this.arg, continuation, 0);
                configTaskLambda.receiver = obj;
                return configTaskLambda;
            case 1:
                ConfigTaskLambda configTaskLambda2 = new ConfigTaskLambda((CabinetApi) this.arg, continuation, 1);
                configTaskLambda2.receiver = obj;
                return configTaskLambda2;
            case 2:
                return new ConfigTaskLambda((OkHttpClient) this.receiver, (String) this.arg, continuation, 2);
            case 4:
                ConfigTaskLambda configTaskLambda4 = new ConfigTaskLambda((LoginActivity) this.arg, continuation, 4);
                configTaskLambda4.receiver = obj;
                return configTaskLambda4;
            case 6:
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
                return new ConfigTaskLambda((Context) this.receiver, (File) this.arg, continuation, 12);
        }
    }

    public ConfigTaskLambda(Object obj, Object obj2, Continuation continuation, int i) {
        super(2, continuation);
        this.state = i;
        this.receiver = obj;
        this.arg = obj2;
    }

    public ConfigTaskLambda(Object obj, Continuation continuation, int i) {
        super(2, continuation);
        this.state = i;
        this.arg = obj;
    }
}
