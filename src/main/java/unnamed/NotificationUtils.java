package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Map;

/**
 * The subscription update notification channel and the fallback time of a notification feed item.
 */
public final class NotificationUtils {
    private NotificationUtils() {
    }

    /** Creates the subscription update channel (channels exist from API 26). */
    public static void registerSubscriptionUpdateChannel(Context context) {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.createNotificationChannel(SubscriptionChannels.createSubscriptionUpdateChannel());
        }
    }

    /**
     * Epoch millis of the item's ISO "created_at" (without an offset it is taken as UTC); 0 when
     * it is absent or unreadable.
     */
    public static long fallbackTimestamp(Map item) {
        Object value = item.get("created_at");
        if (!(value instanceof String)) {
            return 0L;
        }
        String text = (String) value;
        try {
            return OffsetDateTime.parse(text).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            try {
                return LocalDateTime.parse(text).toInstant(ZoneOffset.UTC).toEpochMilli();
            } catch (RuntimeException e2) {
                return 0L;
            }
        }
    }
}
