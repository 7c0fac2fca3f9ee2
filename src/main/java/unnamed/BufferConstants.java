package unnamed;

/**
 * Holds a single fixed size value.
 */
public abstract class BufferConstants {
    public static int getBufferSize() {
        // Always 512.
        return 512;
    }
}
