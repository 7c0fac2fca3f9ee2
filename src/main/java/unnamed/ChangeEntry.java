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
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ChangeEntry)) {
            return false;
        }
        ChangeEntry changeEntry = (ChangeEntry) obj;
        if (!Intrinsics.areEqual(this.tag, changeEntry.tag) || !Intrinsics.areEqual(this.title, changeEntry.title) || !Intrinsics.areEqual(this.text, changeEntry.text) || !Intrinsics.areEqual(this.platform, changeEntry.platform)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the fields in the same order as equals, using multiplier 31.
        int hash = (this.tag != null ? this.tag.hashCode() : 0) * 31;
        int withTitle = (hash + (this.title != null ? this.title.hashCode() : 0)) * 31;
        int withText = (withTitle + (this.text != null ? this.text.hashCode() : 0)) * 31;
        return (this.platform != null ? this.platform.hashCode() : 0) + withText;
    }

    @Override
    public final String toString() {
        StringBuilder q = new StringBuilder("ChangeEntry(tag=");
        q.append(this.tag);
        q.append(", title=");
        q.append(this.title);
        q.append(", text=");
        q.append(this.text);
        q.append(", platform=");
        q.append(this.platform);
        q.append(")");
        return q.toString();
    }
}
