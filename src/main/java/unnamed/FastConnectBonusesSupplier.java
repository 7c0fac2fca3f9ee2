/*
 * Zero-argument callback that opens one of four bonus screens on FastConnectBonusesActivity. The
 * screen is chosen by an action code set at construction, so one class can back several click
 * targets.
 */
package unnamed;

import com.belvetec.ang.cabinet.FastConnectBonusesActivity;

import kotlin.jvm.functions.Function0;

public final class FastConnectBonusesSupplier implements Function0 {
   public final int action;
   public final FastConnectBonusesActivity activity;

   public FastConnectBonusesSupplier(FastConnectBonusesActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      // 0 opens the wheel, 1 contests and 2 promo offers. Any other code, including a negative
      // one, opens pending gifts.
      switch (this.action) {
         case 0:
            return FastConnectBonusesActivity.openWheel(this.activity);
         case 1:
            return FastConnectBonusesActivity.openContests(this.activity);
         case 2:
            return FastConnectBonusesActivity.openPromoOffers(this.activity);
         default:
            return FastConnectBonusesActivity.openPendingGifts(this.activity);
      }
   }
}
