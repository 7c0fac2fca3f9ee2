/*
 * Polls the server's notification history in the background and turns entries not seen before into
 * system notifications, then does the same for an admin-only event feed. schedule() registers
 * doWork() as unique periodic work. doWork() reads the user feed through CabinetApi, keeps entries
 * newer than a watermark stored in the MMKV instance "fc_notif_feed", and passes each to
 * showNotification(); it then calls pushAdminNotifications() with the same MMKV instance. Both
 * feeds normalize timestamps with toEpochMillis(), and the user feed also filters entries through
 * isCategoryEnabled() against the user's settings. The two feeds keep separate watermark keys,
 * "last_shown_ts" and "last_shown_admin_ts".
 */
package com.belvetec.ang.cabinet;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.CoroutineWorker;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.belvetec.ang.R;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import androidx.core.app.NotificationCompat.BigTextStyle;
import unnamed.NotificationUtils;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import unnamed.SortComparator;
import kotlin.coroutines.Continuation;
import androidx.work.ListenableWorker;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.Result.Failure;
import unnamed.LogFailureListener;
import androidx.core.app.NotificationCompat;
import kotlin.Pair;
import unnamed.ResultUtils;
import kotlin.text.StringsKt;

public final class NotificationFeedWorker extends CoroutineWorker {

    public NotificationFeedWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
    }

    /**
     * Runs the worker periodically, every 15 minutes (WorkManager's shortest period) while a
     * network is up; a run already scheduled is kept.
     */
    public static void schedule(Context context) {
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(NotificationFeedWorker.class, 15, TimeUnit.MINUTES)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build();
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("notification_feed", ExistingPeriodicWorkPolicy.KEEP, request);
    }

    /**
     * Builds and posts one notification that opens the notification feed screen; any Throwable is
     * swallowed, so a failure on one item does not abort the callers' loops.
     */
    public static void showNotification(Context context, String title, String text, long tsMillis, int baseId, boolean isAdminChannel) {
        try {
            Intent launch = new Intent(context, FastConnectNotifFeedActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The request code is the timestamp's Long.hashCode, so different times usually get
            // different PendingIntents, and when two codes are equal FLAG_UPDATE_CURRENT makes
            // them share one.
            PendingIntent contentPi = PendingIntent.getActivity(
                context, Long.hashCode(tsMillis), launch,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Admin items go to the "fastconnect_admin" channel and others to "fastconnect_push";
            // on Android O and later a channel must exist before posting, which is why the callers
            // run ensureChannel or ensureAdminChannel first.
            String channel = isAdminChannel ? "fastconnect_admin" : "fastconnect_push";
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel);
            builder.setSmallIcon(R.drawable.ic_notification);
            builder.setContentTitle(isAdminChannel ? "Админ · " + title : title);
            if (isAdminChannel) builder.setSubText("Все события");
            builder.setContentText(text);
            BigTextStyle style = new BigTextStyle();
            style.bigText(text);
            builder.setStyle(style);
            builder.setAutoCancel(true);
            builder.setContentIntent(contentPi);
            // A zero or negative timestamp falls back to the current time for the displayed time.
            builder.setWhen(tsMillis > 0 ? tsMillis : System.currentTimeMillis());
            // 0 is NotificationCompat.PRIORITY_DEFAULT.
            builder.setPriority(0);

            Notification notification = builder.build();
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The id is baseId plus the low 12 bits of the timestamp hash (0..4095, even for a
            // negative hash), so user items with base 9100 fall in 9100..13195 and admin items
            // with base 21000 in 21000..25095, and the two ranges never overlap. Example: a hash
            // of 0x12345 keeps 0x345 = 837, so a user item gets id 9937. Two items whose hashes
            // share those 12 bits get the same id, and the later one replaces the earlier.
            int notifId = baseId + (Long.hashCode(tsMillis) & 0xFFF);
            nm.notify(notifId, notification);
        } catch (Throwable ignored) {}
    }

    /**
     * Shows new entries from the admin feed. It records whether the account is an admin and stops
     * unless it is one with admin notifications enabled. It then posts the first five in-window
     * entries in sort order, posts one summary for the rest, and advances the
     * "last_shown_admin_ts" watermark.
     */
    public static void pushAdminNotifications(Context context, CabinetApi api, MMKV mmkv, long now) {
        Map<String, Object> resp = api.getAdminNotificationFeed();
        // An empty map ends the run before the admin flag is remembered, so the stored flag keeps
        // its previous value.
        if (resp.isEmpty()) return;
        Object isAdminVal = resp.get("is_admin");
        // Only a Boolean true counts as admin; a missing key, the string "true" or any other type
        // counts as not admin.
        boolean isAdminAccount = Intrinsics.areEqual(isAdminVal instanceof Boolean ? (Boolean) isAdminVal : null, Boolean.TRUE);
        // The flag is stored even when it is false, and before the settings toggle is checked.
        AdminNotifSettings.INSTANCE.rememberAdmin(isAdminAccount);
        if (!isAdminAccount || !AdminNotifSettings.INSTANCE.enabled()) return;

        FastConnectMessagingService.Companion.ensureAdminChannel(context);

        // The list is looked up under "notifications", then "history", then "items"; the first key
        // that holds a List wins, and if none does the method returns.
        Object listObj = resp.get("notifications");
        List<?> items = listObj instanceof List ? (List<?>) listObj : null;
        if (items == null) {
            Object historyObj = resp.get("history");
            items = historyObj instanceof List ? (List<?>) historyObj : null;
            if (items == null) {
                Object itemsAlt = resp.get("items");
                items = itemsAlt instanceof List ? (List<?>) itemsAlt : null;
                if (items == null) return;
            }
        }
        if (items.isEmpty()) return;

        String adminLastKey = "last_shown_admin_ts";
        long adminLast = mmkv.decodeLong(adminLastKey, 0);
        long maxFwd = 10 * 60 * 1000L;
        // A stored watermark that is missing, or more than 10 minutes ahead of now, is replaced by
        // now minus 24 hours, so at most a day of backlog is shown. Unlike doWork, this reset is
        // kept only in memory and is written only by the encode at the end.
        if (adminLast > now + maxFwd || adminLast == 0L) adminLast = now - 24 * 60 * 60 * 1000L;

        List<Pair> pairs = new ArrayList<>();
        for (Object raw : items) {
            // Each entry is cast to a Map. Any other element type throws ClassCastException, which
            // the caller's try block swallows, so the whole admin feed is skipped for that run.
            Map<String,?> item = (Map<String,?>) raw;
            long ts = toEpochMillis(item);
            // Keeps entries strictly newer than the watermark and at most 10 minutes in the
            // future; an entry exactly at the watermark counts as already shown.
            if (ts > adminLast && ts <= now + maxFwd) {
                pairs.add(new Pair(item, ts));
            }
        }
        List<Pair> sorted = CollectionsKt.sortedWith(pairs, new SortComparator(11));
        if (sorted.isEmpty()) return;

        // Не больше 5 уведомлений за раз, об остальных — одно сводное.
        List<Pair> batch = CollectionsKt.take(sorted, 5);
        // The newest timestamp is taken over all sorted entries, not just the five shown, so the
        // watermark also moves past the summarized entries and they are not shown one by one
        // later.
        Iterator<Pair> it = sorted.iterator();
        if (!it.hasNext()) {
            LogFailureListener.emptyCollection();
            return;
        }
        long newest = ((Number) it.next().getSecond()).longValue();
        while (it.hasNext()) {
            long ts = ((Number) it.next().getSecond()).longValue();
            if (newest < ts) newest = ts;
        }

        for (Pair pair : batch) {
            Map<String,?> item = (Map<String,?>) pair.getFirst();
            long ts = ((Number) pair.getSecond()).longValue();
            // The title falls back from "title" to "heading" to the literal "FastConnect". The
            // body falls back from "message" to "text" to "body" to an empty string.
            Object titleObj = item.get("title");
            String title = titleObj instanceof String ? (String) titleObj : null;
            if (title == null) {
                Object headingObj = item.get("heading");
                title = headingObj instanceof String ? (String) headingObj : null;
                if (title == null) title = "FastConnect";
            }
            Object messageObj = item.get("message");
            String body = messageObj instanceof String ? (String) messageObj : null;
            if (body == null) {
                Object textObj = item.get("text");
                body = textObj instanceof String ? (String) textObj : null;
                if (body == null) {
                    Object bodyObj = item.get("body");
                    body = bodyObj instanceof String ? (String) bodyObj : null;
                    if (body == null) body = "";
                }
            }
            // 21000 is the admin id base and true selects the admin channel.
            showNotification(context, title, body, ts, 21000, true);
        }

        int extra = sorted.size() - batch.size();
        if (extra > 0) {
            String word;
            // Picks the Russian plural form for the count. Counts ending in 1 but not 11 take
            // "событие" (21). Counts ending in 2–4 but not 12–14 take "события" (3, 23). All
            // others take "событий" (5, 12, 111).
            int n10 = extra % 10;
            int n100 = extra % 100;
            if (n10 == 1 && n100 != 11) word = "событие";
            else if (n10 >= 2 && n10 <= 4 && !(n100 >= 12 && n100 <= 14)) word = "события";
            else word = "событий";
            // The summary uses the newest timestamp for its displayed time and for its id.
            showNotification(context, "Ещё " + extra + " " + word, "Откройте «Все события», чтобы посмотреть", newest, 21000, true);
        }
        // Reached only when sorted is non-empty. The watermark becomes the newest timestamp even
        // if showNotification failed silently for some items.
        mmkv.encode(adminLastKey, newest);
    }

    /**
     * Reads "created_at_ts", or else "ts". Values above 10^12 are taken as milliseconds and
     * smaller ones as seconds: 1700000000 becomes 1700000000000, while 1700000000000 passes
     * through unchanged. A value of exactly 10^12 is also multiplied.
     */
    public static long toEpochMillis(Map item) {
        long tsRaw = 0;
        Object createdAt = item.get("created_at_ts");
        Number createdAtNum = createdAt instanceof Number ? (Number) createdAt : null;
        if (createdAtNum != null) {
            // Number.longValue truncates fractions, so 1700000000.9 becomes 1700000000 before it
            // is scaled.
            tsRaw = createdAtNum.longValue();
            if (tsRaw > 1_000_000_000_000L) return tsRaw;
            return tsRaw * 1000L;
        }
        Object ts = item.get("ts");
        Number tsNum = ts instanceof Number ? (Number) ts : null;
        if (tsNum != null) {
            tsRaw = tsNum.longValue();
            if (tsRaw > 1_000_000_000_000L) return tsRaw;
            return tsRaw * 1000L;
        }
        return NotificationUtils.fallbackTimestamp(item);
    }

    /**
     * Maps a notification type to a settings key by case-insensitive substring, and the first
     * match wins. The order is "traffic", then "expir"/"subscription", then "balance" without
     * "payment", then "promo"/"offer"/"discount", then "news". A type that matches nothing, or a
     * key that is missing or not a Boolean in settings, counts as enabled. Example:
     * "subscription_promo" hits the subscription rule before the promo one, and "balance_payment"
     * matches nothing and returns true.
     */
    public static boolean isCategoryEnabled(String type, Map settings) {
        String key;
        if (StringsKt.contains(type, "traffic", true)) { key = "traffic_warning_enabled"; }
        else if (StringsKt.contains(type, "expir", true) || StringsKt.contains(type, "subscription", true)) { key = "subscription_expiry_enabled"; }
        else if (StringsKt.contains(type, "balance", true) && !StringsKt.contains(type, "payment", true)) { key = "balance_low_enabled"; }
        else if (StringsKt.contains(type, "promo", true) || StringsKt.contains(type, "offer", true) || StringsKt.contains(type, "discount", true)) { key = "promo_offers_enabled"; }
        else if (StringsKt.contains(type, "news", true)) { key = "news_enabled"; }
        else return true;
        Object v = settings.get(key);
        Boolean boxed = v instanceof Boolean ? (Boolean) v : null;
        return boxed != null ? boxed : true;
    }

    /**
     * Shows new user-feed entries, then runs the admin feed. Errors thrown inside the main try
     * block are logged and turned into success, so WorkManager waits for the next period instead
     * of retrying.
     */
    @Override
    public final Object doWork(Continuation continuation) {
        Context context = getApplicationContext();
        CabinetApi api = new CabinetApi(context);
        // A logged-out user gets no polling in this run, but the periodic work stays scheduled.
        if (!api.isLoggedIn()) return ListenableWorker.Result.success();

        Object result;
        try {
            // Creates the user channel before any notification is posted to it.
            FastConnectMessagingService.Companion.ensureChannel(context);
            Map<String, Object> resp = api.getNotificationHistory();
            Object listObj = resp.get("notifications");
            List<?> items = listObj instanceof List ? (List<?>) listObj : null;
            if (items == null) {
                Object historyObj = resp.get("history");
                items = historyObj instanceof List ? (List<?>) historyObj : null;
                if (items == null) {
                    Object itemsAlt = resp.get("items");
                    items = itemsAlt instanceof List ? (List<?>) itemsAlt : null;
                    if (items == null) items = EmptyList.INSTANCE;
                }
            }
            // An admin goes on with an empty history, for the admin feed below.
            if (items.isEmpty() && !api.isAdmin()) return ListenableWorker.Result.success();

            // Both watermarks live in this MMKV instance, which is also passed to the admin feed.
            MMKV mmkv = MMKV.mmkvWithID("fc_notif_feed");
            long now = System.currentTimeMillis();
            String lastKey = "last_shown_ts";
            long last = mmkv.decodeLong(lastKey, 0);
            long maxFwd = 10 * 60 * 1000L;
            // A watermark more than 10 minutes in the future is reset to 24 hours ago and saved at
            // once, while a missing one (0) is set to 24 hours ago only in memory. Example: with
            // now = T and a stored T + 1h, the watermark becomes T − 24h.
            if (last > now + maxFwd) { last = now - 24 * 60 * 60 * 1000L; mmkv.encode(lastKey, last); }
            if (last == 0L) last = now - 24 * 60 * 60 * 1000L;

            Object settingsResult;
            try {
                settingsResult = api.getNotificationSettings();
            } catch (Throwable e) {
                settingsResult = new Failure(e);
            }
            // If fetching the settings throws, an empty map is used, and isCategoryEnabled's
            // defaults then treat every category as enabled.
            Map settings = (Map) (settingsResult instanceof Failure ? MapsKt.emptyMap() : settingsResult);

            List<Pair> pairs = new ArrayList<>();
            for (Object raw : items) {
                Map<String,?> item = (Map<String,?>) raw;
                long ts = toEpochMillis(item);
                // Uses the same window as the admin feed: newer than the watermark and at most 10
                // minutes ahead.
                if (ts > last && ts <= now + maxFwd) {
                    pairs.add(new Pair(item, ts));
                }
            }
            List<Pair> sorted = CollectionsKt.sortedWith(pairs, new SortComparator(10));
            long newestShown = last;
            for (Pair pair : sorted) {
                Map<String,?> item = (Map<String,?>) pair.getFirst();
                long ts = ((Number) pair.getSecond()).longValue();
                // The watermark advances over every in-window entry, including entries skipped
                // below for a disabled category, so re-enabling a category does not replay old
                // items.
                if (ts > newestShown) newestShown = ts;
                Object typeObj = item.get("type");
                String type = typeObj instanceof String ? (String) typeObj : null;
                if (type == null) type = "";
                if (!isCategoryEnabled(type, settings)) continue;
                Object titleObj = item.get("title");
                String title = titleObj instanceof String ? (String) titleObj : null;
                if (title == null) {
                    Object headingObj = item.get("heading");
                    title = headingObj instanceof String ? (String) headingObj : null;
                    if (title == null) title = "FastConnect";
                }
                // The body lookup here prefers "text" over "message", the reverse of the admin
                // feed.
                Object textObj = item.get("text");
                String body = textObj instanceof String ? (String) textObj : null;
                if (body == null) {
                    Object messageObj = item.get("message");
                    body = messageObj instanceof String ? (String) messageObj : null;
                    if (body == null) {
                        Object bodyObj = item.get("body");
                        body = bodyObj instanceof String ? (String) bodyObj : null;
                        if (body == null) body = "";
                    }
                }
                // 9100 is the user id base and false selects the user channel. No cap applies
                // here, so every in-window, enabled entry is posted.
                showNotification(context, title, body, ts, 9100, false);
            }
            // Saved only if the watermark moved forward, so a run with nothing new writes nothing.
            if (newestShown > last) mmkv.encode(lastKey, newestShown);

            try {
                // The admin feed runs after the user watermark is saved, and its errors are
                // swallowed here. They cannot mark the run as failed or undo the user feed's
                // progress.
                NotificationFeedWorker.pushAdminNotifications(context, api, mmkv, now);
            } catch (Throwable ignored) {}
            result = ListenableWorker.Result.success();
        } catch (Throwable e) {
            result = new Failure(e);
        }
        // A Failure from the main block is logged with the "[NotifFeed]" prefix and then replaced
        // by success.
        Throwable error = ResultUtils.exceptionOrNull(result);
        if (error != null) {
            Log.w("FastConnect", "[NotifFeed] " + error.getMessage());
            result = ListenableWorker.Result.success();
        }
        return result;
    }
}
