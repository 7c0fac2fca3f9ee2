/*
 * Implements yt1 by passing each a(rb1, int) call straight on to the wrapped cl listener.
 */
package unnamed;

public final class ForwardingListener implements yt1 {
    public final cl listener;

    public ForwardingListener(cl listener) {
        this.listener = listener;
    }

    @Override
    public final void a(rb1 segment, int i) {
        this.listener.a(segment, i);
    }
}
