package unnamed;

import java.util.List;

/**
 * One release of the app as the update screens show it: version, file address and size, release
 * date ("26 июля") and its changes. The phone screen reads the size and changes as apkSize and
 * changes, the TV screen as sizeBytes and changelog.
 */
public final class ReleaseInfo {
    public final String version;
    public final String apkUrl;
    public final long apkSize;
    public final long sizeBytes;
    public final String date;
    public final List<ChangeEntry> changes;
    public final List<ChangeEntry> changelog;

    public ReleaseInfo(String version, String apkUrl, long apkSize, String date, List<ChangeEntry> changes) {
        this.version = version;
        this.apkUrl = apkUrl;
        this.apkSize = apkSize;
        this.sizeBytes = apkSize;
        this.date = date;
        this.changes = changes;
        this.changelog = changes;
    }

    public String getDate() {
        return date;
    }

    /** The pre-release channel named after a dash in the version: "beta" for "3.7.0-beta", "" for a release. */
    public String channel() {
        int dash = version.indexOf('-');
        return dash < 0 ? "" : version.substring(dash + 1);
    }
}
