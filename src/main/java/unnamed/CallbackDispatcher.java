/*
 * Delivers one value along a path chosen by kind. Kind 0 forwards it to a wrapped ValueConsumer,
 * and kind 1 passes it as a FontFetchResult to a FontResultHandler. Any other kind treats payload
 * as a request key and hands the value to every callback queued under that key in
 * FontRequests.pendingReplies.
 */
package unnamed;

import java.util.ArrayList;

public final class CallbackDispatcher implements ValueConsumer {
    public final int kind;
    public Object payload;

    public CallbackDispatcher(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void accept(Object value) {
        switch (this.kind) {
            case 0:
                ((ValueConsumer) this.payload).getClass();
                ((ValueConsumer) this.payload).accept(value);
                return;
            case 1:
                FontFetchResult result = (FontFetchResult) value;
                // A null result becomes a FontFetchResult built from -3, so the handler never
                // receives null.
                if (result == null) {
                    result = new FontFetchResult(-3);
                }
                ((FontResultHandler) this.payload).deliver(result);
                return;
            default:
                FontFetchResult token = (FontFetchResult) value;
                Object lock = FontRequests.lock;
                ArrayList arrayList;
                synchronized (lock) {
                    SimpleMap replies = FontRequests.pendingReplies;
                    // Lookup and removal happen under the same lock, so each key's list is taken
                    // out once; a missing key returns without calling anything.
                    arrayList = (ArrayList) replies.get((String) this.payload);
                    if (arrayList == null) {
                        return;
                    }
                    replies.remove((String) this.payload);
                }
                // The waiting callbacks run outside the lock.
                for (int i = 0; i < arrayList.size(); i++) {
                    ((ValueConsumer) arrayList.get(i)).accept(token);
                }
                return;
        }
    }

    public CallbackDispatcher() {
        this.kind = 0;
    }
}
