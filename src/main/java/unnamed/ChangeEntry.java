package unnamed;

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
        if (!Compare.equal(this.tag, that.tag) || !Compare.equal(this.title, that.title) || !Compare.equal(this.text, that.text) || !Compare.equal(this.platform, that.platform)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the fields in the same order as equals, using multiplier 31.
        int hash = (this.tag != null ? this.tag.hashCode() : 0) * 31;
        int withTitle = Hashing.combine(this.title, hash, 31);
        int withText = Hashing.combine(this.text, withTitle, 31);
        return (this.platform != null ? this.platform.hashCode() : 0) + withText;
    }

    @Override
    public final String toString() {
        StringBuilder builder = FieldDescriptors.buildPrefix("ChangeEntry(tag=", this.tag, ", title=", this.title, ", text=");
        builder.append(this.text);
        builder.append(", platform=");
        builder.append(this.platform);
        builder.append(")");
        return builder.toString();
    }
}
