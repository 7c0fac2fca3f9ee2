package unnamed;

import java.util.AbstractList;
import java.util.regex.Matcher;

/**
 * The group texts of a match: index 0 is the whole match; a group that took part in no match
 * gives "".
 */
public final class GroupValueList extends AbstractList<String> {
    private final Matcher matcher;

    public GroupValueList(Matcher matcher) {
        this.matcher = matcher;
    }

    @Override
    public String get(int index) {
        String group = this.matcher.group(index);
        return group != null ? group : "";
    }

    @Override
    public int size() {
        return this.matcher.groupCount() + 1;
    }
}
