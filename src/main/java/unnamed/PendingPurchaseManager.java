/*
 * Stores one pending purchase as JSON in private shared preferences and later replays it against
 * the cabinet API. load parses the stored map and rejects records without a string type or a
 * numeric priceKopeks. It accepts a record only within an hour of createdAt. executePending calls
 * load, checks the balance, and dispatches on type to renew, buy a tariff or buy devices. The
 * stored JSON is removed only after the API call returns. Results are a Pair of a success flag and
 * an optional message.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.belvetec.ang.cabinet.CabinetApi;
import com.belvetec.ang.cabinet.PendingPurchaseJsonType;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class PendingPurchaseManager {
    public final SharedPreferences prefs;
    public final Gson gson;

    public PendingPurchaseManager(Context context) {
        // Only the intent_json key in this file is read or removed here.
        this.prefs = context.getSharedPreferences("fastconnect_pending_purchase", Context.MODE_PRIVATE);
        this.gson = new Gson();
    }

    public final PendingPurchase load() {
        String json = this.prefs.getString("intent_json", null);
        if (json == null) {
            return null;
        }
        try {
            // Each value below goes through an instanceof check, so a field of the wrong type
            // counts as missing instead of throwing.
            Map map = (Map) this.gson.fromJson(json, new PendingPurchaseJsonType().getType());
            Object paramsValue = map.get("params");
            Map params = paramsValue instanceof Map ? (Map) paramsValue : null;
            if (params == null) {
                // Missing or non-map params become an empty map, so later lookups return null
                // rather than failing.
                params = MapsKt.emptyMap();
            }
            Object typeValue = map.get("type");
            String type = typeValue instanceof String ? (String) typeValue : null;
            if (type == null) {
                return null;
            }
            Object priceValue = map.get("priceKopeks");
            Number price = priceValue instanceof Number ? (Number) priceValue : null;
            if (price == null) {
                return null;
            }
            int priceKopeks = price.intValue();
            Object createdValue = map.get("createdAt");
            Number created = createdValue instanceof Number ? (Number) createdValue : null;
            // A missing createdAt defaults to 0. The age check then fails, because now minus 0 is
            // far above 3600000 ms.
            long createdAt = created != null ? created.longValue() : 0L;
            PendingPurchase pendingPurchase = new PendingPurchase(type, priceKopeks, params, createdAt);
            // A pending purchase is only valid for one hour
            if (System.currentTimeMillis() - createdAt < 3600000) {
                return pendingPurchase;
            }
        } catch (Exception ignored) {
        }
        // Any exception while parsing, and any record an hour old or more, ends here as null.
        return null;
    }

    /**
     * balance is compared in the same unit as priceKopeks. For example, price 19900 with balance
     * 15000 returns false with no message.
     */
    public final Pair executePending(CabinetApi api, int balance) {
        PendingPurchase pending = load();
        if (pending == null) {
            // No pending purchase gives the same result as too low a balance: false with a null
            // message.
            return new Pair(Boolean.FALSE, null);
        }
        Map params = pending.params;
        if (balance < pending.priceKopeks) {
            return new Pair(Boolean.FALSE, null);
        }
        try {
            String type = pending.type;
            if (type.equals("renewal")) {
                Object daysValue = params.get("period_days");
                Number days = daysValue instanceof Number ? (Number) daysValue : null;
                if (days == null) {
                    return new Pair(Boolean.FALSE, null);
                }
                int periodDays = days.intValue();
                Object subscriptionValue = params.get("subscription_id");
                Number subscription = subscriptionValue instanceof Number ? (Number) subscriptionValue : null;
                // subscription_id is optional and passed as null when absent, while period_days is
                // required.
                Integer subscriptionId = subscription != null ? Integer.valueOf(subscription.intValue()) : null;
                api.renewSubscription(periodDays, subscriptionId);
                // The record is cleared only after renewSubscription returns. If the call throws,
                // the record stays stored for another try within the hour.
                this.prefs.edit().remove("intent_json").apply();
                return new Pair(Boolean.TRUE,
                        "\u041f\u043e\u0434\u043f\u0438\u0441\u043a\u0430 \u043f\u0440\u043e\u0434\u043b\u0435\u043d\u0430");
            } else if (type.equals("tariff")) {
                Object tariffValue = params.get("tariff_id");
                Number tariff = tariffValue instanceof Number ? (Number) tariffValue : null;
                if (tariff == null) {
                    return new Pair(Boolean.FALSE, null);
                }
                int tariffId = tariff.intValue();
                Object daysValue = params.get("period_days");
                Number days = daysValue instanceof Number ? (Number) daysValue : null;
                if (days == null) {
                    return new Pair(Boolean.FALSE, null);
                }
                api.purchaseTariff(tariffId, days.intValue());
                this.prefs.edit().remove("intent_json").apply();
                return new Pair(Boolean.TRUE,
                        "\u0422\u0430\u0440\u0438\u0444 \u0430\u043a\u0442\u0438\u0432\u0438\u0440\u043e\u0432\u0430\u043d");
            } else if (type.equals("device")) {
                Object devicesValue = params.get("devices");
                Number devices = devicesValue instanceof Number ? (Number) devicesValue : null;
                // A missing devices count defaults to 1.
                api.purchaseDevices(devices != null ? devices.intValue() : 1);
                this.prefs.edit().remove("intent_json").apply();
                return new Pair(Boolean.TRUE,
                        "\u0423\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u043e \u0434\u043e\u043a\u0443\u043f\u043b\u0435\u043d\u043e");
            }
            // An unknown type leaves the record stored and reports false.
            return new Pair(Boolean.FALSE, null);
        } catch (Exception e) {
            // Any exception from the API is reported as false with its message, and the stored
            // record is kept.
            return new Pair(Boolean.FALSE, e.getMessage());
        }
    }
}
