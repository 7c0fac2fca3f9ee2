package unnamed;

import java.io.IOException;

/**
 * Sends an HTTP/2 window update for one stream as a deferred action.
 */
public final class WindowUpdateTask implements CleanupAction {
    public final Http2Connection connection;
    public final int streamId;
    public final long increment;

    public WindowUpdateTask(Http2Connection http2Connection, int i, long j) {
        this.connection = http2Connection;
        this.streamId = i;
        this.increment = j;
    }

    @Override
    public final Object invoke() {
        Http2Connection http2Connection = this.connection;
        int i = this.streamId;
        long j = this.increment;
        try {
            http2Connection.writer.windowUpdate(i, j);
        } catch (IOException e2) {
            // A write failure is treated as a protocol error and closes the whole connection, not
            // just the stream.
            ErrorCode errorCode = ErrorCode.PROTOCOL_ERROR;
            http2Connection.close(errorCode, errorCode, e2);
        }
        return Unit.INSTANCE;
    }
}
