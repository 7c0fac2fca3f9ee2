package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.io.OutputStream;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Map;

import kotlin.io.ByteStreamsKt;

import okio.BufferedSource;

/**
 * Notification channel set-up, stream copying and the fallback time of a feed item.
 */
public final class ChannelFactory {
    private ChannelFactory() {
    }

    /** Creates the subscription update channel (channels exist from API 26). */
    public static void setUp(Context context) {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.createNotificationChannel(SubscriptionChannels.createSubscriptionUpdateChannel());
        }
    }

    /** Copies the rest of the source to out; returns the number of bytes copied. */
    public static long copyTo(BufferedSource source, OutputStream out) throws IOException {
        return ByteStreamsKt.copyTo(source.inputStream(), out, 8192);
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
