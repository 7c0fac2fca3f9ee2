package unnamed;

import android.content.Context;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.BuildersKt;

/**
 * Coroutine scopes for the app's Java callers: a scope of its own over the given context, not tied
 * to a screen, so work started in it outlives the screen.
 */
public final class ProbeRunnerRunner {
    private ProbeRunnerRunner() {
    }

    public static CoroutineScope scope(CoroutineContext context) {
        return CoroutineScopeKt.CoroutineScope(context);
    }

    public static CoroutineScope create(CoroutineContext context) {
        return CoroutineScopeKt.CoroutineScope(context);
    }

    /**
     * Runs block (a suspend lambda over a scope) in a scope of its own and waits until it and all
     * the coroutines it started have finished; its result is returned.
     */
    public static Object runInScope(Object block) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (Function2) block);
    }

    /** The fastest of one TCP connect to host:port in ms, or -1 when it fails. */
    public static int probe(Context context, int port, String host) {
        return new PingRequest(port, 1, null, host).fetchMeasurement();
    }
}
