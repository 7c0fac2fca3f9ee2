/*
 * Holds a fixed array of attribute resource IDs used for reading styled attributes.
 */
package unnamed;

public abstract class StyleableAttributes {
    public static final int[] ATTRIBUTE_IDS = {16843071, 16843072, 2130968743, 2130968744, 2130968745, 2130968747, 2130968748,
            2130968749, 2130968939, 2130968940, 2130968942, 2130968943, 2130968945};
}
