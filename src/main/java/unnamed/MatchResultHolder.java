package unnamed;

import java.util.regex.Matcher;

/**
 * A regex match: the matcher after a successful find, over the searched text.
 */
public final class MatchResultHolder {
    private final Matcher matcher;
    public final CharSequence input;

    public MatchResultHolder(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
        this.input = input;
    }

    /** The texts of the match's groups, the whole match first. */
    public GroupValueList groups() {
        return new GroupValueList(this.matcher);
    }
}
