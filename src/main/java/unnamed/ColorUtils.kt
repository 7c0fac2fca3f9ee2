package unnamed

/** Colour arithmetic of the cabinet screens. */
object ColorUtils {
    /** The colour with its alpha replaced by [alpha] (0..255): withAlpha(0xFF34D399, 0x1A) is 0x1A34D399. */
    @JvmStatic
    fun withAlpha(color: Int, alpha: Int): Int = (color and 0x00FFFFFF) or (alpha shl 24)
}
