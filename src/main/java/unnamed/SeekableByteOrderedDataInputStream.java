package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class SeekableByteOrderedDataInputStream extends ByteOrderedDataInputStream {
    public SeekableByteOrderedDataInputStream(InputStream inputStream) {
        super(inputStream);
        // Seeking backwards depends on mark/reset, so unsupported streams are rejected here.
        if (!inputStream.markSupported()) {
            Logger.fail("Cannot create SeekableByteOrderedDataInputStream with stream that does not support mark/reset");
            throw null;
        }
        this.inputStream.mark(Integer.MAX_VALUE);
    }

    /**
     * target is an absolute offset; seeking back resets to the start mark and skips forward from 0,
     * e.g. from 10 to 4 skips 4 bytes, while from 4 to 10 skips 6.
     */
    public final void seek(long target) throws IOException {
        int current = this.position;
        if (current > target) {
            this.position = 0;
            this.inputStream.reset();
        } else {
            target -= current;
        }
        // The offset is cast to int, so targets past Integer.MAX_VALUE are not reachable.
        skipFully((int) target);
    }

    public SeekableByteOrderedDataInputStream(byte[] bytes) {
        super(bytes);
        this.inputStream.mark(Integer.MAX_VALUE);
    }
}
