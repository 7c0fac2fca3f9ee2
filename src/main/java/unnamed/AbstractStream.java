/*
 * Abstract body of bytes that reports an estimated length, opens a source and writes itself to a
 * buffered sink; isReady defaults to false.
 */
package unnamed;

import java.io.IOException;

public abstract class AbstractStream {
    public static final int DEFAULT = 0;

    public abstract long estimateLength();

    public abstract StreamSource openStream();

    public abstract void writeTo(BufferedSink bufferedSink) throws IOException;

    static {
        ByteString byteString = ByteString.EMPTY;
        byteString.getClass();
    }

    public boolean isReady() {
        return false;
    }
}
