/*
 * Adapts one admin-hub navigation action into a no-argument Kotlin function. The index fixed at
 * construction picks which static screen-opening method of the stored activity runs each time
 * invoke is called, and that method's result is returned.
 */
package unnamed;

import com.belvetec.ang.cabinet.AdminHubActivity;

import kotlin.jvm.functions.Function0;

public final class AdminHubInvoker implements Function0 {
   public final int index;
   public final AdminHubActivity activity;

   public AdminHubInvoker(AdminHubActivity activity, int index) {
      this.index = index;
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      int screen = this.index;
      AdminHubActivity hub = this.activity;
      // Indexes 0 to 6 map to fixed screens. Any other value, including negatives or 7 and above,
      // falls through to the servers screen, so a new screen needs its own case before default.
      switch (screen) {
         case 0:
            return AdminHubActivity.openStatsScreen(hub);
         case 1:
            return AdminHubActivity.openUsersScreen(hub);
         case 2:
            return AdminHubActivity.openBroadcastsScreen(hub);
         case 3:
            return AdminHubActivity.openTicketsScreen(hub);
         case 4:
            return AdminHubActivity.openWithdrawalsScreen(hub);
         case 5:
            return AdminHubActivity.openPromoOffersScreen(hub);
         case 6:
            return AdminHubActivity.openWheelScreen(hub);
         default:
            return AdminHubActivity.openServersScreen(hub);
      }
   }
}
