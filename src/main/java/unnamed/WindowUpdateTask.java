/*
 * Sends an HTTP/2 WINDOW_UPDATE for one stream as a deferred cleanup action, granting the peer
 * increment more bytes. If the write fails, the whole connection is closed.
 */
package unnamed;

import java.io.IOException;

public final class WindowUpdateTask implements CleanupAction {
    public final Http2Connection connection;
    public final int streamId;
    public final long increment;

    public WindowUpdateTask(Http2Connection connection, int streamId, long increment) {
        this.connection = connection;
        this.streamId = streamId;
        this.increment = increment;
    }

    @Override
    public final Object invoke() {
        Http2Connection connection = this.connection;
        int streamId = this.streamId;
        long increment = this.increment;
        try {
            // Under HTTP/2, a streamId of 0 addresses the connection-level window.
            connection.writer.windowUpdate(streamId, increment);
        } catch (IOException e) {
            ErrorCode errorCode = ErrorCode.PROTOCOL_ERROR;
            // PROTOCOL_ERROR is passed for both error codes, with the IOException as the third
            // argument.
            connection.close(errorCode, errorCode, e);
        }
        return Unit.INSTANCE;
    }
}
