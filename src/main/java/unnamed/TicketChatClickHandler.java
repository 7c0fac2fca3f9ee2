/*
 * One-argument click callback bound to one message position in FastConnectTicketChatActivity. An
 * action code fixed at construction decides whether a click quotes, copies or opens a menu for
 * that message.
 */
package unnamed;

import android.view.View;

import com.belvetec.ang.cabinet.FastConnectTicketChatActivity;

import kotlin.jvm.functions.Function1;

public final class TicketChatClickHandler implements Function1 {
   public final int action;
   public final FastConnectTicketChatActivity activity;
   public final int position;

   public TicketChatClickHandler(FastConnectTicketChatActivity activity, int position, int action) {
      this.action = action;
      this.activity = activity;
      this.position = position;
   }

   @Override
   public final Object invoke(Object view) {
      // 0 quotes, 1 copies and any other code shows the menu. The argument is cast to View, so a
      // non-View argument throws ClassCastException.
      switch (this.action) {
         case 0:
            return FastConnectTicketChatActivity.quoteMessage(this.activity, this.position, (View)view);
         case 1:
            return FastConnectTicketChatActivity.copyMessage(this.activity, this.position, (View)view);
         default:
            return FastConnectTicketChatActivity.showMessageMenu(this.activity, this.position, (View)view);
      }
   }
}
