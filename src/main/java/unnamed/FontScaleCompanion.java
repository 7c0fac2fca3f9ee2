package unnamed;

/**
 * Companion of FontScaleBaseActivity; it holds no state of its own.
 */
public final class FontScaleCompanion {
    public FontScaleCompanion() {
    }
}
