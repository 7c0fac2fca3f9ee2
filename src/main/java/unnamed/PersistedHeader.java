/*
 * Immutable record of two version ints, a timestamp and a size, stored in a file as a fixed
 * 24-byte big-endian layout in the order major, minor, timestamp, size. read and write use the
 * same order, so a file produced by write reads back into an equal header.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

public final class PersistedHeader {
    public final int major;
    public final int minor;
    public final long sizeBytes;
    public final long timestampMillis;

    /**
     * Takes the timestamp before the size, matching the on-disk order used by read.
     */
    public PersistedHeader(int major, int minor, long timestampMillis, long sizeBytes) {
        this.major = major;
        this.minor = minor;
        this.timestampMillis = timestampMillis;
        this.sizeBytes = sizeBytes;
    }

    /**
     * A file shorter than 24 bytes makes a read fail with EOFException. Any trailing bytes after
     * the first 24 are ignored.
     */
    public static PersistedHeader read(File file) throws IOException {
        try (DataInputStream input = new DataInputStream(new FileInputStream(file))) {
            return new PersistedHeader(input.readInt(), input.readInt(), input.readLong(), input.readLong());
        }
    }

    public final void write(File file) throws IOException {
        // Removes any old file first and ignores the result. FileOutputStream would also truncate
        // an existing file.
        file.delete();
        try (DataOutputStream output = new DataOutputStream(new FileOutputStream(file))) {
            output.writeInt(major);
            output.writeInt(minor);
            output.writeLong(timestampMillis);
            output.writeLong(sizeBytes);
        }
    }

    /**
     * Two headers are equal only when all four fields match, and hashCode uses the same four
     * fields.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || !(other instanceof PersistedHeader)) {
            return false;
        }

        PersistedHeader o = (PersistedHeader) other;
        return minor == o.minor && timestampMillis == o.timestampMillis && major == o.major && sizeBytes == o.sizeBytes;
    }

    public final int hashCode() {
        return Objects.hash(minor, timestampMillis, major, sizeBytes);
    }
}
