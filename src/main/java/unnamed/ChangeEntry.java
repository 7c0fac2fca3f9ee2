/*
 * An immutable record of tag, title, text and platform with value-based equality. equals, hashCode
 * and toString all use the same four fields in the same order, so two entries that compare equal
 * always have the same hash.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class ChangeEntry {
    public final String tag;
    public final String title;
    public final String text;
    public final String platform;

    public ChangeEntry(String tag, String title, String text, String platform) {
        // title must not be null. The other fields may be null, and hashCode counts a null as 0.
        title.getClass();
        this.tag = tag;
        this.title = title;
        this.text = text;
        this.platform = platform;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ChangeEntry)) {
            return false;
        }
        ChangeEntry that = (ChangeEntry) other;
        // Each field is compared with null-aware equality, so two null fields count as equal.
        if (!Intrinsics.areEqual(this.tag, that.tag) || !Intrinsics.areEqual(this.title, that.title) || !Intrinsics.areEqual(this.text, that.text) || !Intrinsics.areEqual(this.platform, that.platform)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The fields are combined in order as ((tag*31 + title)*31 + text)*31 + platform. For
        // example, if only title is set, to "a" (hash 97), the result is (97*31)*31 = 93217.
        int hash = (this.tag != null ? this.tag.hashCode() : 0) * 31;
        int withTitle = (hash + (this.title != null ? this.title.hashCode() : 0)) * 31;
        int withText = (withTitle + (this.text != null ? this.text.hashCode() : 0)) * 31;
        return (this.platform != null ? this.platform.hashCode() : 0) + withText;
    }

    @Override
    public final String toString() {
        // A null field is appended as the text "null".
        StringBuilder builder = new StringBuilder("ChangeEntry(tag=");
        builder.append(this.tag);
        builder.append(", title=");
        builder.append(this.title);
        builder.append(", text=");
        builder.append(this.text);
        builder.append(", platform=");
        builder.append(this.platform);
        builder.append(")");
        return builder.toString();
    }
}
