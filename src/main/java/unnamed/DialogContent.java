package unnamed;

/**
 * What a TV confirmation dialog shows: its title and message, the confirm button's text, the caption
 * over the extra line, whether the action is dangerous (danger colours) and the icon.
 */
public final class DialogContent {
    public final String title;
    public final String message;
    public final String confirmText;
    public final String caption;
    public final boolean danger;
    public final int iconRes;

    public DialogContent(String title, String message, String confirmText, String caption, boolean danger, int iconRes) {
        this.title = title;
        this.message = message;
        this.confirmText = confirmText;
        this.caption = caption;
        this.danger = danger;
        this.iconRes = iconRes;
    }
}
