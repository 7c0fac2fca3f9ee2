/*
 * Coroutine body that measures TCP reachability latency for one stored server profile. It loads
 * the profile by key from MmkvManager and parses its port, falling back to 443. It times a
 * FailoverManager.probeTcp call and appends (key, elapsed milliseconds) to a results list shared
 * with other probes. The list is written only when the probe succeeds, so missing profiles and
 * unreachable servers leave no entry. The two variants differ only in whether the timer starts
 * before or after the profile fields are read.
 */
package unnamed;

import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.handler.MmkvManager;

import java.util.ArrayList;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import kotlinx.coroutines.CoroutineScope;

public final class ServerLatencyTest extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int variant;

    public final String key;
    public final ArrayList results;

    public ServerLatencyTest(String key, Continuation continuation, ArrayList results, int variant) {
        super(2, continuation);
        this.variant = variant;
        this.key = key;
        this.results = results;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        int variant = this.variant;
        ArrayList results = this.results;
        String key = this.key;
        switch (variant) {
            case 0:
                return new ServerLatencyTest(key, continuation, results, 0);
            default:
                return new ServerLatencyTest(key, continuation, results, 1);
        }
    }

    @Override
    public final Object invoke(Object receiver, Object completion) {
        int variant = this.variant;
        Unit unit = Unit.INSTANCE;
        CoroutineScope scope = (CoroutineScope) receiver;
        Continuation continuation = (Continuation) completion;
        switch (variant) {
            case 0:
                ((ServerLatencyTest)create(scope, continuation)).invokeSuspend(unit);
                return unit;
            default:
                ((ServerLatencyTest)create(scope, continuation)).invokeSuspend(unit);
                return unit;
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int variant = this.variant;
        // 443 is the default used when the port is null or not numeric, e.g. "8080" gives 8080
        // while "abc" or null keep 443.
        int port = 443;
        String key = this.key;
        switch (variant) {
            case 0:
                // Rethrows if the coroutine was resumed with a failure result.
                ResultKt.throwOnFailure(result);
                MmkvManager mmkvManager = MmkvManager.INSTANCE;
                ProfileItem profile = mmkvManager.decodeServerConfig(key);
                if (profile != null) {
                    String server = profile.getServer();
                    String serverPort = profile.getServerPort();
                    if (serverPort != null) {
                        Integer parsedPort = StringsKt.toIntOrNull(serverPort);
                        if (parsedPort != null) {
                            port = parsedPort.intValue();
                        }
                    }
                    long startedAt = System.currentTimeMillis();
                    boolean reachable = FailoverManager.probeTcp(server, port, false);
                    // Elapsed time covers only the probe call itself in this variant.
                    long elapsed = System.currentTimeMillis() - startedAt;
                    if (reachable) {
                        // Several probes can append at once, so writes lock the shared list
                        // itself; readers must hold the same lock.
                        synchronized (this.results) {
                            this.results.add(new Pair(key, new Long(elapsed)));
                        }
                    }
                }
                return Unit.INSTANCE;
            default:
                ResultKt.throwOnFailure(result);
                MmkvManager mmkvManager2 = MmkvManager.INSTANCE;
                ProfileItem profile2 = mmkvManager2.decodeServerConfig(key);
                if (profile2 != null) {
                    // This variant starts its timer before reading the profile fields, so the
                    // reported time also includes that work.
                    long startedAt2 = System.currentTimeMillis();
                    String server2 = profile2.getServer();
                    String serverPort2 = profile2.getServerPort();
                    if (serverPort2 != null) {
                        Integer parsedPort = StringsKt.toIntOrNull(serverPort2);
                        if (parsedPort != null) {
                            port = parsedPort.intValue();
                        }
                    }
                    if (FailoverManager.probeTcp(server2, port, false)) {
                        ArrayList results = this.results;
                        synchronized (results) {
                            results.add(new Pair(key, new Long(System.currentTimeMillis() - startedAt2)));
                        }
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
