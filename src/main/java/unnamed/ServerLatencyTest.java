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

/**
 * Coroutine body that measures TCP connect time to one stored server and, on success, appends
 * (key, elapsed ms) to a list shared with other instances.
 */
public final class ServerLatencyTest extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int variant;

    public final String key;
    public final ArrayList results;

    public ServerLatencyTest(String str, Continuation continuation, ArrayList arrayList, int i) {
        super(2, continuation);
        this.variant = i;
        this.key = str;
        this.results = arrayList;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        int i = this.variant;
        ArrayList arrayList = this.results;
        String str = this.key;
        switch (i) {
            case 0:
                return new ServerLatencyTest(str, continuation, arrayList, 0);
            default:
                return new ServerLatencyTest(str, continuation, arrayList, 1);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.variant;
        Unit unit = Unit.INSTANCE;
        CoroutineScope cancellationSignal = (CoroutineScope) obj;
        Continuation continuation = (Continuation) obj2;
        switch (i) {
            case 0:
                ((ServerLatencyTest)create(cancellationSignal, continuation)).invokeSuspend(unit);
                return unit;
            default:
                ((ServerLatencyTest)create(cancellationSignal, continuation)).invokeSuspend(unit);
                return unit;
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        int i = this.variant;
        // Default port used when the profile has no port or it does not parse as an integer, e.g.
        // "abc" probes 443.
        int i2 = 443;
        String str = this.key;
        switch (i) {
            case 0:
                ResultKt.throwOnFailure(obj);
                MmkvManager mmkvManager = MmkvManager.INSTANCE;
                ProfileItem decodeServerConfig = mmkvManager.decodeServerConfig(str);
                // A key with no stored profile adds nothing; callers see it only as a missing
                // result.
                if (decodeServerConfig != null) {
                    String server = decodeServerConfig.getServer();
                    String serverPort = decodeServerConfig.getServerPort();
                    if (serverPort != null) {
                        Integer parsedPort = StringsKt.toIntOrNull(serverPort);
                        if (parsedPort != null) {
                            i2 = parsedPort.intValue();
                        }
                    }
                    // Timing wraps only the probe call, so the parse and lookup above are not
                    // counted.
                    long currentTimeMillis = System.currentTimeMillis();
                    FailoverManager failoverManager = FailoverManager.INSTANCE;
                    boolean whatsNewDlFragment = FailoverManager.probeTcp(server, i2, false);
                    long currentTimeMillis2 = System.currentTimeMillis() - currentTimeMillis;
                    decodeServerConfig.getRemarks();
                    if (whatsNewDlFragment) {
                        // The list is shared across concurrently running copies, so every add
                        // locks on it; readers must lock on the same list.
                        synchronized (this.results) {
                            this.results.add(new Pair(str, new Long(currentTimeMillis2)));
                        }
                    }
                }
                return Unit.INSTANCE;
            // Same probe as variant 0, but the start time is taken before the port is parsed, so
            // parsing is counted in the elapsed time.
            default:
                ResultKt.throwOnFailure(obj);
                MmkvManager mmkvManager2 = MmkvManager.INSTANCE;
                ProfileItem decodeServerConfig2 = mmkvManager2.decodeServerConfig(str);
                if (decodeServerConfig2 != null) {
                    long currentTimeMillis3 = System.currentTimeMillis();
                    FailoverManager failoverManager2 = FailoverManager.INSTANCE;
                    String server2 = decodeServerConfig2.getServer();
                    String serverPort2 = decodeServerConfig2.getServerPort();
                    if (serverPort2 != null) {
                        Integer parsedPort = StringsKt.toIntOrNull(serverPort2);
                        if (parsedPort != null) {
                            i2 = parsedPort.intValue();
                        }
                    }
                    if (FailoverManager.probeTcp(server2, i2, false)) {
                        ArrayList arrayList = this.results;
                        synchronized (arrayList) {
                            arrayList.add(new Pair(str, new Long(System.currentTimeMillis() - currentTimeMillis3)));
                        }
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
