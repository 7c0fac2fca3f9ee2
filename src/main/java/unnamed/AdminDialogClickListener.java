/*
 * Routes a dialog button click to one of two static handlers on AdminServersActivity. The handler
 * is picked by an action code fixed at construction, so one listener class can serve both the
 * restart-all confirmation and the reload dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.belvetec.ang.cabinet.AdminServersActivity;

public final class AdminDialogClickListener implements DialogInterface.OnClickListener {
   public final int action;
   public final AdminServersActivity activity;

   public AdminDialogClickListener(AdminServersActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // Action 0 goes to the restart-all handler. Every other value, not only 1, falls through to
      // the reload handler.
      switch (this.action) {
         case 0:
            AdminServersActivity.onRestartAllConfirmed(this.activity, dialog, which);
            return;
         default:
            AdminServersActivity.onDialogReload(this.activity, dialog, which);
      }
   }
}
