/*
 * Builds the minimum-importance notification channel for subscription updates. init does nothing.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public abstract class SubscriptionChannels {
    public static NotificationChannel createSubscriptionUpdateChannel() {
        return new NotificationChannel("subscription_update_channel", "Subscription Update Service", NotificationManager.IMPORTANCE_MIN);
    }

    public static void init() {
    }
}
