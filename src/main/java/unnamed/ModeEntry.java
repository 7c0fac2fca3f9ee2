package unnamed;

/** One choice of the update policy list: its stored key, its label and a short description. */
public final class ModeEntry {
    public final Object first;
    public final Object second;
    public final Object third;

    public ModeEntry(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
