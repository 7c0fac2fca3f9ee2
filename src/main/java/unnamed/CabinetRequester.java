package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.belvetec.ang.cabinet.CabinetApi;
import com.belvetec.ang.cabinet.PendingPurchaseJsonType;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class CabinetRequester {
    public final SharedPreferences prefs;
    public final Gson gson;

    public CabinetRequester(Context context) {
        this.prefs = context.getSharedPreferences("fastconnect_pending_purchase", 0);
        this.gson = new Gson();
    }

    /**
     * Returns null when nothing is stored, when type or priceKopeks is missing or not of the
     * expected JSON type, when parsing throws, or when the entry is an hour old or older.
     */
    public final PendingPurchase load() {
        String string = this.prefs.getString("intent_json", null);
        if (string == null) {
            return null;
        }
        try {
            Map map = (Map) this.gson.fromJson(string, new PendingPurchaseJsonType().getType());
            Object obj = map.get("params");
            Map map2 = obj instanceof Map ? (Map) obj : null;
            if (map2 == null) {
                // Missing or non-object params become an empty map so later lookups do not need
                // null checks.
                map2 = MapsKt.emptyMap();
            }
            Object obj2 = map.get("type");
            String str = obj2 instanceof String ? (String) obj2 : null;
            if (str == null) {
                return null;
            }
            Object obj3 = map.get("priceKopeks");
            Number number = obj3 instanceof Number ? (Number) obj3 : null;
            if (number == null) {
                return null;
            }
            int intValue = number.intValue();
            Object obj4 = map.get("createdAt");
            Number number2 = obj4 instanceof Number ? (Number) obj4 : null;
            // A missing createdAt becomes 0, so the age check below fails and the entry is treated
            // as expired.
            long longValue = number2 != null ? number2.longValue() : 0L;
            PendingPurchase pendingPurchase = new PendingPurchase(str, intValue, map2, longValue);
            // A pending purchase is only valid for one hour
            if (System.currentTimeMillis() - longValue < 3600000) {
                return pendingPurchase;
            }
        } catch (Exception unused) {
        }
        return null;
    }

    /**
     * Returns FALSE with no message when nothing valid is pending, the balance is below the price,
     * a required param is missing or the type is unknown; the stored intent is then kept.
     */
    public final Pair executePending(CabinetApi api, int balance) {
        PendingPurchase pending = load();
        if (pending == null) {
            return new Pair(Boolean.FALSE, null);
        }
        Map params = pending.params;
        // Both values are in kopeks; a balance equal to the price is enough.
        if (balance < pending.priceKopeks) {
            return new Pair(Boolean.FALSE, null);
        }
        try {
            String type = pending.type;
            if (type.equals("renewal")) {
                Object obj = params.get("period_days");
                Number days = obj instanceof Number ? (Number) obj : null;
                if (days == null) {
                    return new Pair(Boolean.FALSE, null);
                }
                int periodDays = days.intValue();
                Object obj2 = params.get("subscription_id");
                Number subscription = obj2 instanceof Number ? (Number) obj2 : null;
                Integer subscriptionId = subscription != null ? Integer.valueOf(subscription.intValue()) : null;
                api.renewSubscription(periodDays, subscriptionId);
                // The stored intent is removed only after the API call returns, so a call that
                // throws leaves it for a later retry.
                this.prefs.edit().remove("intent_json").apply();
                return new Pair(Boolean.TRUE,
                        "\u041f\u043e\u0434\u043f\u0438\u0441\u043a\u0430 \u043f\u0440\u043e\u0434\u043b\u0435\u043d\u0430");
            } else if (type.equals("tariff")) {
                Object obj = params.get("tariff_id");
                Number tariff = obj instanceof Number ? (Number) obj : null;
                if (tariff == null) {
                    return new Pair(Boolean.FALSE, null);
                }
                int tariffId = tariff.intValue();
                Object obj2 = params.get("period_days");
                Number days = obj2 instanceof Number ? (Number) obj2 : null;
                if (days == null) {
                    return new Pair(Boolean.FALSE, null);
                }
                api.purchaseTariff(tariffId, days.intValue());
                this.prefs.edit().remove("intent_json").apply();
                return new Pair(Boolean.TRUE,
                        "\u0422\u0430\u0440\u0438\u0444 \u0430\u043a\u0442\u0438\u0432\u0438\u0440\u043e\u0432\u0430\u043d");
            } else if (type.equals("device")) {
                Object obj = params.get("devices");
                Number devices = obj instanceof Number ? (Number) obj : null;
                // With no devices param, one device is bought.
                api.purchaseDevices(devices != null ? devices.intValue() : 1);
                this.prefs.edit().remove("intent_json").apply();
                return new Pair(Boolean.TRUE,
                        "\u0423\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u043e \u0434\u043e\u043a\u0443\u043f\u043b\u0435\u043d\u043e");
            }
            return new Pair(Boolean.FALSE, null);
        } catch (Exception e) {
            return new Pair(Boolean.FALSE, e.getMessage());
        }
    }
}
