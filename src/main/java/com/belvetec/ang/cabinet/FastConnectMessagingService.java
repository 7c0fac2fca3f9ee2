/*
 * Receives Firebase push messages, turns each one into a notification on the "fastconnect_push"
 * channel, and stores refreshed tokens. onMessageReceived first makes sure the channel exists. It
 * fills the title, body and type from the data map with fallbacks, and drops everything except
 * ticket replies during the quiet window that isQuietNow reads from the "fc_ui" MMKV store. It
 * then picks the screen to open and posts the notification under an id that is fixed for most
 * messages but per-ticket for replies. onNewToken saves the token to shared preferences and, when
 * the cabinet reports a login, fetches the current token and hands it to an upload callback.
 */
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

public final class FastConnectMessagingService extends FirebaseMessagingService {
    public static final String ADMIN_CHANNEL_ID = "fastconnect_admin";
    public static final String CHANNEL_ID = "fastconnect_push";
    public static final String EXTRA_PUSH_DEEPLINK = "push_deeplink";
    public static final String EXTRA_PUSH_TICKET_ID = "push_ticket_id";
    /**
     * All messages other than ticket replies share this id, so each new one replaces the previous
     * notification. Ticket ids fall in 8000–12095 and never equal it.
     */
    private static final int NOTIFY_ID_GENERIC = 7700;
    private static final String TAG = "FCM";
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Creates the admin channel at default importance only on API 26 and above, and only if it
         * does not exist yet. On older versions there are no channels, so nothing is done.
         */
        public final void ensureAdminChannel(Context context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
                if (notificationManager.getNotificationChannel(FastConnectMessagingService.ADMIN_CHANNEL_ID) == null) {
                    NotificationChannel notificationChannel = new NotificationChannel(FastConnectMessagingService.ADMIN_CHANNEL_ID, "Админские события", NotificationManager.IMPORTANCE_DEFAULT);
                    notificationChannel.setDescription("Платежи, списания и регистрации всех пользователей");
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }
        }

        /**
         * Uses the same create-once check for the main channel, at high importance with lights. An
         * existing channel is not recreated.
         */
        public final void ensureChannel(Context context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
                if (notificationManager.getNotificationChannel(FastConnectMessagingService.CHANNEL_ID) == null) {
                    NotificationChannel notificationChannel = new NotificationChannel(FastConnectMessagingService.CHANNEL_ID, "Уведомления FastConnect", NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.setDescription("Ответы поддержки, статус подписки, акции");
                    notificationChannel.enableLights(true);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }
        }
    }

    /**
     * Returns false when quiet mode is off, when the two bounds are equal, or when the store
     * throws. Otherwise it compares the current local minute of the day against the window.
     */
    private final boolean isQuietNow() {
        Object result;
        try {
            MMKV ui = MMKV.mmkvWithID("fc_ui");
            if (!ui.decodeBool("quiet_on", false)) {
                return false;
            }
            // Bounds are minutes since midnight. With the defaults 1380 and 480 the window is
            // 23:00 to 08:00, so 23:30 (1410) and 07:59 (479) are quiet while 08:00 (480) is not.
            int quietFrom = ui.decodeInt("quiet_from", 1380);
            int quietTo = ui.decodeInt("quiet_to", 480);
            Calendar calendar = Calendar.getInstance();
            int minutes = (calendar.get(Calendar.HOUR_OF_DAY) * 60) + calendar.get(Calendar.MINUTE);
            // Quiet window may wrap past midnight when the start is later than the end
            result = Boolean.valueOf(quietFrom != quietTo && (quietFrom < quietTo ? quietFrom <= minutes && minutes < quietTo : minutes >= quietFrom || minutes < quietTo));
        } catch (Throwable e) {
            result = new Failure(e);
        }
        if (result instanceof Failure) {
            result = Boolean.FALSE;
        }
        return ((Boolean) result).booleanValue();
    }

    @Override // com.google.firebase.messaging.FirebaseMessagingService
    public void onMessageReceived(RemoteMessage message) {
        Intent target;
        String ticketId;
        super.onMessageReceived(message);
        // The channel is ensured before anything else, so it exists on API 26 and above even when
        // the message is later dropped.
        Companion.ensureChannel(this);
        Map<String, String> data = message.getData();
        // Each text comes from the data payload first, then from the notification payload, then a
        // fixed fallback: "FastConnect" for the title and an empty body.
        String title = data.get("title");
        if (title == null) {
            RemoteMessage.Notification notification = message.getNotification();
            title = notification != null ? notification.getTitle() : null;
            if (title == null) {
                title = "FastConnect";
            }
        }
        String body = data.get("body");
        if (body == null) {
            RemoteMessage.Notification notification = message.getNotification();
            body = notification != null ? notification.getBody() : null;
            if (body == null) {
                body = "";
            }
        }
        String type = data.get("type");
        if (type == null) {
            type = "general";
        }
        String deeplink = data.get("deeplink");
        // Quiet hours suppress every type except ticket_reply. A suppressed message posts nothing
        // and is not kept for later.
        if (isQuietNow() && !type.equals("ticket_reply")) {
            return;
        }
        // A gift is recognised by either type or kind. A ticket_reply without a ticket_id falls
        // through to the main screen.
        if (type.equals("gift") || Intrinsics.areEqual(data.get("kind"), "gift")) {
            target = new Intent(this, FastConnectPendingGiftsActivity.class);
        } else if (type.equals("ticket_reply") && (ticketId = data.get("ticket_id")) != null) {
            target = new Intent(this, FastConnectTicketChatActivity.class).putExtra("ticket_id", ticketId);
        } else {
            target = new Intent(this, FastConnectMainActivity.class);
        }
        // NEW_TASK is needed because the launch does not come from an activity context. CLEAR_TOP
        // clears any activities above an existing instance of the target.
        Intent intent = target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (deeplink != null && !StringUtils.isBlank(deeplink)) {
            intent.putExtra(EXTRA_PUSH_DEEPLINK, deeplink);
        }
        int notifyId = NOTIFY_ID_GENERIC;
        // Each ticket gets its own notification id so replies to different tickets don't replace each other
        if (type.equals("ticket_reply") && data.get("ticket_id") != null) {
            // The hash is masked to its low 12 bits (0–4095), so the id stays within 8000–12095
            // even for negative hash codes. Tickets whose masked hashes match share one
            // notification.
            notifyId = 8000 + (data.get("ticket_id").hashCode() & 4095);
        }
        // The request code is the notification's id, so each ticket's notification keeps its own
        // PendingIntent. UPDATE_CURRENT | IMMUTABLE replaces the extras of one id with the latest message's.
        PendingIntent contentIntent = PendingIntent.getActivity(this, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        notificationCompatBuilder.setSmallIcon(R.drawable.ic_fastconnect_boost);
        notificationCompatBuilder.setContentTitle(title);
        notificationCompatBuilder.setContentText(body);
        BigTextStyle bigTextStyle = new BigTextStyle();
        bigTextStyle.bigText(body);
        notificationCompatBuilder.setStyle(bigTextStyle);
        // Auto-cancel removes the notification once it is tapped.
        notificationCompatBuilder.setAutoCancel(true);
        notificationCompatBuilder.setContentIntent(contentIntent);
        notificationCompatBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        Notification notification = notificationCompatBuilder.build();
        try {
            // A SecurityException from notify is caught, so the message is dropped instead of
            // crashing the service.
            NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
            notificationManager.notify(notifyId, notification);
        } catch (SecurityException e) {
        }
    }

    @Override // com.google.firebase.messaging.FirebaseMessagingService
    public void onNewToken(String token) {
        super.onNewToken(token);
        StringsKt.takeLast(token, 12);
        // The token is stored and registered_for_token is reset together in a single apply()
        // batch.
        getSharedPreferences("fastconnect_fcm", MODE_PRIVATE).edit().putString("token", token).putString("registered_for_token", "").apply();
        // The upload is attempted only for a logged-in cabinet. Otherwise, saving the token is the
        // only effect.
        if (new CabinetApi(this).isLoggedIn()) {
            CabinetApi cabinetApi = new CabinetApi(this);
            if (cabinetApi.isLoggedIn()) {
                // The token is fetched again from FirebaseMessaging rather than reusing the
                // argument. Success goes to a TokenUploadCallback built with this service and
                // cabinetApi, and failure goes to a LogFailureListener.
                Task<String> tokenTask = FirebaseMessaging.getInstance().getToken();
                tokenTask.addOnSuccessListener(new MultiTypeDelegate(7, new TokenUploadCallback(4, this, cabinetApi))).addOnFailureListener(new LogFailureListener(7));
            }
        }
    }
}
