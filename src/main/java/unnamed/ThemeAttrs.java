/*
 * Holds a shared static array of two attribute resource ids.
 */
package unnamed;

public abstract class ThemeAttrs {
   public static final int[] value = new int[]{2130969250, 2130969679};
}
