/*
 * Mutable holder for a position (left, top) and two flags.
 */
package unnamed;

public final class ViewBounds {
    public boolean enabled;
    public boolean flipped;
    public int left;
    public int top;
}
