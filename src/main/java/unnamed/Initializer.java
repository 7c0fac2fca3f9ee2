package unnamed;

import com.belvetec.ang.cabinet.FastConnectWhatsNewActivity;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;

import okhttp3.OkHttpClient;

/**
 * Values made on first use (the initializers of lazy fields); kind 4 is the installed version the
 * "what's new" screen shows, 28 the HTTP client of the probe telemetry.
 */
public final class Initializer implements Function0 {
    public final int kind;

    public Initializer(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        if (kind == 4) {
            return FastConnectWhatsNewActivity.provideVersion();
        }
        return new OkHttpClient.Builder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(15L, TimeUnit.SECONDS)
                .build();
    }
}
