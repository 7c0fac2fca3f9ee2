package unnamed;

import kotlin.jvm.functions.Function0;

import okhttp3.OkHttpClient;

/**
 * Lazy values selected by kind; kind 5, the only one so far, is the crash reporter's HTTP client
 * (OkHttp's defaults).
 */
public final class IndexedFunction implements Function0<Object> {
    public final int kind;

    public IndexedFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        return new OkHttpClient();
    }
}
