package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.belvetec.ang.cabinet.CabinetApi;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Uploads the messaging token to the cabinet (kind 4, the only one the app uses) unless it is the
 * token already registered. The request runs on its own thread; on success the token is recorded
 * in prefs "fastconnect_fcm" as token and registered_for_token.
 */
public final class TokenUploadCallback implements Function1 {
    public final int kind;
    public final Context context;
    public final CabinetApi api;

    public TokenUploadCallback(int kind, Context context, CabinetApi api) {
        this.kind = kind;
        this.context = context;
        this.api = api;
    }

    @Override
    public final Object invoke(Object result) {
        String token = (String) result;
        SharedPreferences prefs = context.getSharedPreferences("fastconnect_fcm", Context.MODE_PRIVATE);
        if (token == null || token.isEmpty() || token.equals(prefs.getString("registered_for_token", ""))) {
            return Unit.INSTANCE;
        }
        new Thread(() -> {
            try {
                api.registerFcmToken(token);
                prefs.edit().putString("token", token).putString("registered_for_token", token).apply();
            } catch (Exception e) {
                Log.w("FastConnect", "[FCM] token upload failed: " + e.getMessage());
            }
        }).start();
        return Unit.INSTANCE;
    }
}
