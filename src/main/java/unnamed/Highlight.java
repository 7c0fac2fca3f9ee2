package unnamed;

/** One row of the "what's new" screen: an icon resource id, a title and an optional text. */
public final class Highlight {
    public final Object iconResId;
    public final Object title;
    public final Object text;

    public Highlight(Object iconResId, Object title, Object text) {
        this.iconResId = iconResId;
        this.title = title;
        this.text = text;
    }
}
