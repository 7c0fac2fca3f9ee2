/*
 * Presents a mutable value flow through the read-only flow interface. Collection and getValue
 * delegate to the upstream, and buffer either returns this wrapper or wraps it in a
 * BootstrapSender.
 */
package unnamed;

public final class ChannelFlowWrapper implements ValueFlow, Invoker, FusibleSource {
    public final ValueFlow upstream;

    public ChannelFlowWrapper(MutableValueFlow mutableValueFlow) {
        this.upstream = mutableValueFlow;
    }

    @Override
    public final Object invoke(Collector collector, Continuation continuation) {
        return this.upstream.invoke(collector, continuation);
    }

    @Override
    public final Invoker buffer(ExecContext context, int i, OverflowPolicy overflowPolicy) {
        // These buffer settings need no extra operator, so the wrapper itself is returned
        if ((i >= 0 && i < 2 || i == -2) && overflowPolicy == OverflowPolicy.DROP_OLDEST || (i == 0 || i == -3) && overflowPolicy == OverflowPolicy.SUSPEND) {
            return this;
        }
        // Any other pair, such as capacity 1 with SUSPEND, gets a BootstrapSender carrying this
        // flow, the context, the capacity and the policy.
        return new BootstrapSender(this, context, i, overflowPolicy);
    }

    @Override
    public final Object getValue() {
        return this.upstream.getValue();
    }
}
