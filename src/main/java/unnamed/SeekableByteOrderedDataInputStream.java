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
     * j is an absolute offset; seeking back resets to the start mark and skips forward from 0,
     * e.g. from 10 to 4 skips 4 bytes, while from 4 to 10 skips 6.
     */
    public final void seek(long j) throws IOException {
        int i = this.position;
        if (i > j) {
            this.position = 0;
            this.inputStream.reset();
        } else {
            j -= i;
        }
        // The offset is cast to int, so targets past Integer.MAX_VALUE are not reachable.
        skipFully((int) j);
    }

    public SeekableByteOrderedDataInputStream(byte[] bArr) {
        super(bArr);
        this.inputStream.mark(Integer.MAX_VALUE);
    }
}
