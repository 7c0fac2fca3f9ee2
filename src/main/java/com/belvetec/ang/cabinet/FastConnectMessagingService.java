package com.belvetec.ang.cabinet;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tencent.mmkv.MMKV;
import com.belvetec.ang.R;

import java.util.Calendar;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Result.Failure;
import kotlin.text.StringsKt;
import unnamed.LogFailureListener;
import unnamed.MultiTypeDelegate;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationCompat.BigTextStyle;
import unnamed.StringUtils;
import unnamed.TokenUploadCallback;

/**
 * Shows pushes on the user channel and keeps the stored token in sync with the cabinet account.
 */
public final class FastConnectMessagingService extends FirebaseMessagingService {
    public static final String ADMIN_CHANNEL_ID = "fastconnect_admin";
    public static final String CHANNEL_ID = "fastconnect_push";
    public static final String EXTRA_PUSH_DEEPLINK = "push_deeplink";
    public static final String EXTRA_PUSH_TICKET_ID = "push_ticket_id";
    private static final int NOTIFY_ID_GENERIC = 7700;
    private static final String TAG = "FCM";
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Channels exist only from API 26. Creating one only when absent keeps any importance the
         * user has changed. Importance 3 is default; the user channel below uses 4, high.
         */
        public final void ensureAdminChannel(Context context) {
            if (Build.VERSION.SDK_INT >= 26) {
                Object systemService = context.getSystemService("notification");
                NotificationManager notificationManager = (NotificationManager) systemService;
                if (notificationManager.getNotificationChannel(FastConnectMessagingService.ADMIN_CHANNEL_ID) == null) {
                    NotificationChannel notificationChannel = new NotificationChannel(FastConnectMessagingService.ADMIN_CHANNEL_ID, "Админские события", 3);
                    notificationChannel.setDescription("Платежи, списания и регистрации всех пользователей");
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }
        }

        public final void ensureChannel(Context context) {
            if (Build.VERSION.SDK_INT >= 26) {
                Object systemService = context.getSystemService("notification");
                NotificationManager notificationManager = (NotificationManager) systemService;
                if (notificationManager.getNotificationChannel(FastConnectMessagingService.CHANNEL_ID) == null) {
                    NotificationChannel notificationChannel = new NotificationChannel(FastConnectMessagingService.CHANNEL_ID, "Уведомления FastConnect", 4);
                    notificationChannel.setDescription("Ответы поддержки, статус подписки, акции");
                    notificationChannel.enableLights(true);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }
        }
    }

    /**
     * Minutes since midnight are compared against a stored window whose defaults are 1380 (23:00)
     * and 480 (08:00). For example, 23:30 gives 1410, which is at least 1380, so it is quiet.
     * Equal bounds mean the window is off. Any failure means not quiet.
     */
    private final boolean isQuietNow() {
        Object result;
        try {
            MMKV mmkvWithID = MMKV.mmkvWithID("fc_ui");
            if (!mmkvWithID.decodeBool("quiet_on", false)) {
                return false;
            }
            int decodeInt = mmkvWithID.decodeInt("quiet_from", 1380);
            int decodeInt2 = mmkvWithID.decodeInt("quiet_to", 480);
            Calendar calendar = Calendar.getInstance();
            // Fields 11 and 12 are hour of day and minute. For example, 07:15 gives 435.
            int i = (calendar.get(11) * 60) + calendar.get(12);
            // Quiet window may wrap past midnight when the start is later than the end
            result = Boolean.valueOf(decodeInt != decodeInt2 && (decodeInt < decodeInt2 ? decodeInt <= i && i < decodeInt2 : i >= decodeInt || i < decodeInt2));
        } catch (Throwable th) {
            result = new Failure(th);
        }
        Boolean bool = Boolean.FALSE;
        if (result instanceof Failure) {
            result = bool;
        }
        return ((Boolean) result).booleanValue();
    }

    @Override // com.google.firebase.messaging.FirebaseMessagingService
    public void onMessageReceived(RemoteMessage message) {
        Intent addFlags;
        String data;
        super.onMessageReceived(message);
        Companion.ensureChannel(this);
        Map<String, String> data2 = message.getData();
        String str = data2.get("title");
        // Data-payload fields take priority over the notification block, and fixed defaults come
        // last, so a message with neither still shows.
        if (str == null) {
            RemoteMessage.Notification notification = message.getNotification();
            str = notification != null ? notification.getTitle() : null;
            if (str == null) {
                str = "FastConnect";
            }
        }
        String str2 = data2.get("body");
        if (str2 == null) {
            RemoteMessage.Notification notification2 = message.getNotification();
            str2 = notification2 != null ? notification2.getBody() : null;
            if (str2 == null) {
                str2 = "";
            }
        }
        String str3 = data2.get("type");
        if (str3 == null) {
            str3 = "general";
        }
        String str4 = data2.get("deeplink");
        // Support replies are exempt from quiet hours. All other types are dropped entirely, not
        // deferred.
        if (isQuietNow() && !str3.equals("ticket_reply")) {
            return;
        }
        // A gift is recognised by either "type" or "kind". A ticket reply without ticket_id falls
        // through to the main screen.
        if (str3.equals("gift") || Intrinsics.areEqual(data2.get("kind"), "gift")) {
            addFlags = new Intent(this, FastConnectPendingGiftsActivity.class);
        } else if (str3.equals("ticket_reply") && (data = data2.get("ticket_id")) != null) {
            addFlags = new Intent(this, FastConnectTicketChatActivity.class).putExtra("ticket_id", data);
        } else {
            addFlags = new Intent(this, FastConnectMainActivity.class);
        }
        // NEW_TASK | CLEAR_TOP, needed to start an activity from a service and to reuse an
        // existing one.
        Intent flags = addFlags.addFlags(335544320);
        if (str4 != null && !StringUtils.isBlank(str4)) {
            flags.putExtra(EXTRA_PUSH_DEEPLINK, str4);
        }
        int i = NOTIFY_ID_GENERIC;
        // Each ticket gets its own notification id so replies to different tickets don't replace each other
        if (str3.equals("ticket_reply") && data2.get("ticket_id") != null) {
            Object obj = data2.get("ticket_id");
            // The mask keeps ids in 8000–12095, so they never clash with 7700. Different
            // tickets can still share an id when their hashes collide.
            i = 8000 + (((String) obj).hashCode() & 4095);
        }
        // The request code is the notification's id, so each ticket's notification keeps its own
        // PendingIntent. UPDATE_CURRENT | IMMUTABLE replaces the extras of one id with the latest message's.
        PendingIntent activity = PendingIntent.getActivity(this, i, flags, 201326592);
        NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        notificationCompatBuilder.setSmallIcon(R.drawable.ic_fastconnect_boost);
        notificationCompatBuilder.setContentTitle(str);
        notificationCompatBuilder.setContentText(str2);
        BigTextStyle bigTextStyle = new BigTextStyle();
        bigTextStyle.bigText(str2);
        notificationCompatBuilder.setStyle(bigTextStyle);
        notificationCompatBuilder.setAutoCancel(true);
        notificationCompatBuilder.setContentIntent(activity);
        notificationCompatBuilder.setPriority(1);
        Notification notification = notificationCompatBuilder.build();
        try {
            Object systemService = getSystemService("notification");
            NotificationManager notificationManager = (NotificationManager) systemService;
            notificationManager.notify(i, notification);
        } catch (SecurityException e) {
        }
    }

    @Override // com.google.firebase.messaging.FirebaseMessagingService
    public void onNewToken(String token) {
        super.onNewToken(token);
        StringsKt.takeLast(token, 12);
        // Clearing registered_for_token marks the new token as not yet uploaded.
        getSharedPreferences("fastconnect_fcm", 0).edit().putString("token", token).putString("registered_for_token", "").apply();
        // Only a logged-in account can receive the upload. The token is fetched again, not taken
        // from the argument.
        if (new CabinetApi(this).isLoggedIn()) {
            CabinetApi cabinetApi = new CabinetApi(this);
            if (cabinetApi.isLoggedIn()) {
                Task<String> token2 = FirebaseMessaging.getInstance().getToken();
                token2.addOnSuccessListener(new MultiTypeDelegate(7, new TokenUploadCallback(4, this, cabinetApi))).addOnFailureListener(new LogFailureListener(7));
            }
        }
    }
}
