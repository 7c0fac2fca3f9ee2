package unnamed;

/**
 * A boolean that a called function sets for its caller.
 */
public final class Flag {
    public boolean value;
}
