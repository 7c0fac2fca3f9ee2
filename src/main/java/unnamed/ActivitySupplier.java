/*
 * Produces a value from the ticket chat activity when invoked: index 0 yields createApi's result,
 * and every other index yields readTicketId's result.
 */
package unnamed;

import com.belvetec.ang.cabinet.FastConnectTicketChatActivity;

import kotlin.jvm.functions.Function0;

public final class ActivitySupplier implements Function0 {
    public final FastConnectTicketChatActivity activity;
    public final int index;

    public ActivitySupplier(FastConnectTicketChatActivity activity, int i) {
        this.index = i;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // Any index other than 0, negative values included, falls through to readTicketId.
        switch (this.index) {
            case 0:
                return FastConnectTicketChatActivity.createApi(this.activity);
            default:
                return FastConnectTicketChatActivity.readTicketId(this.activity);
        }
    }
}
