/*
 * Acts as two callbacks for a streaming controller: apply asks the controller's session to prepare
 * and returns the binder it gives.
 */
package unnamed;

public final class StreamingPreparer implements ValueTransformer, ValueMapper {
    public final StreamingController host;

    public StreamingPreparer(StreamingController controller) {
        this.host = controller;
    }

    @Override
    public ServiceBinder apply(Object input) {
        return ((StreamSession) this.host.session).prepare();
    }

    @Override
    public Object map(Object input) {
        // The input is ignored; the call only moves the controller into the streaming state and
        // returns null.
        this.host.setState(StreamState.STREAMING);
        return null;
    }
}
