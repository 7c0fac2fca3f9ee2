package unnamed;

public abstract class PunycodeUtils {
    public static final ag acePrefix = q9.m("xn--");

    /**
     * Bias step: first call divides by 700, later ones by 2; e.g. delta 1400 first gives 2.
     */
    public static int adaptBias(int i, int i2, boolean z) {
        int i3 = 0;
        int i4 = z ? i / 700 : i / 2;
        int i5 = i4 / i2 + i4;
        while (i5 > 455) {
            i5 /= 35;
            i3 += 36;
        }
        return (i5 * 36) / (i5 + 38) + i3;
    }

    /**
     * Maps 0..25 to a..z and 26..35 to 0..9.
     */
    public static int digitToCodePoint(int i) {
        if (i < 26) {
            return i + 97;
        }
        if (i < 36) {
            return i + 22;
        }
        throw new IllegalStateException(("unexpected digit: " + i).toString());
    }
}
