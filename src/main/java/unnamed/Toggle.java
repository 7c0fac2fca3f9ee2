/*
 * Immutable int holder with two shared instances: OFF holds 0 and ON holds 1.
 */
package unnamed;

public final class Toggle {
    public static final Toggle OFF = new Toggle(0);
    public static final Toggle ON = new Toggle(1);
    public final int value;

    public Toggle(int value) {
        this.value = value;
    }
}
