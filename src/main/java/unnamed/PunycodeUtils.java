/*
 * Punycode helpers: the ACE prefix, the bias adaptation step, and the mapping from digit values to
 * basic code points.
 */
package unnamed;

public abstract class PunycodeUtils {
    public static final ag acePrefix = q9.m("xn--");

    public static int adaptBias(int delta, int numPoints, boolean first) {
        int k = 0;
        // Divides by 700 for the first adaptation and by 2 otherwise. For example, delta 1000 with
        // numPoints 1 and first set gives scaled 1, biased 2 and a result of 72 / 40 = 1.
        int scaled = first ? delta / 700 : delta / 2;
        int biased = scaled / numPoints + scaled;
        while (biased > 455) {
            biased /= 35;
            k += 36;
        }
        return (biased * 36) / (biased + 38) + k;
    }

    public static int digitToCodePoint(int digit) {
        // 0 to 25 map to 'a' to 'z' and 26 to 35 map to '0' to '9'; for example, 27 gives 49,
        // which is '1'.
        if (digit < 26) {
            return digit + 97;
        }
        if (digit < 36) {
            return digit + 22;
        }
        throw new IllegalStateException(("unexpected digit: " + digit).toString());
    }
}
