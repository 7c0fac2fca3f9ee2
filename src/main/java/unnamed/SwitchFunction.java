/*
 * Acts as a one-argument function whose work depends on caseIndex. Its cases cover string cleanup
 * and checks, labels read from stored configs or activities, entry and pair formatting, settings
 * setters, a log-line filter and sort keys for server lists. Each case casts arg to the type it
 * expects, so a mismatched index and argument throws ClassCastException. Where getClass is called,
 * a null arg throws a NullPointerException.
 */
package unnamed;

import com.belvetec.ang.cabinet.AdminBroadcastsActivity;
import com.belvetec.ang.cabinet.FastConnectAccountActivity;
import com.belvetec.ang.cabinet.FastConnectMainActivity;
import com.belvetec.ang.cabinet.FastConnectNotificationsActivity;
import com.belvetec.ang.cabinet.FastConnectSettingsActivity;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.fmt.FmtBase;
import com.belvetec.ang.handler.MmkvManager;
import com.belvetec.ang.service.RealPingWorkerService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;

/**
 * One function object whose behaviour is chosen by caseIndex; any value without a case of its own
 * falls to the hex-byte case.
 */
public final class SwitchFunction implements Function1 {
    public final int caseIndex;

    public SwitchFunction(int caseIndex) {
        this.caseIndex = caseIndex;
    }

    @Override
    public final Object invoke(Object arg) {
        try {
            switch (this.caseIndex) {
                case 0:
                    String it = (String) arg;
                    it.getClass();
                    String result = StringsKt.trim(it).toString();
                    result.getClass();
                    // Example: "  Example.COM " becomes "example.com"; Locale.ROOT keeps the
                    // result the same whatever the device language.
                    return result.toLowerCase(Locale.ROOT);
                case 1:
                    String host = (String) arg;
                    host.getClass();
                    // True only for a non-empty string that has a dot, does not start with a dot,
                    // and has no slash, space or colon. Example: "a.b" passes, while ".ab" and
                    // "a.b:80" fail.
                    return host.length() > 0 && !StringsKt.contains(host, '/', false) && !StringsKt.contains(host, ' ', false) && !StringsKt.contains(host, ':', false) && StringsKt.contains(host, '.', false) && (host.length() <= 0 || !CharsKt.equals(host.charAt(0), '.', false));
                case 2:
                    String sub = (String) arg;
                    return AdminBroadcastsActivity.channelLabel(sub);
                case 3:
                    String guid = (String) arg;
                    guid.getClass();
                    // A missing profile and null remarks both give "?".
                    ProfileItem profile = MmkvManager.INSTANCE.decodeServerConfig(guid);
                    if (profile != null) {
                        String remarks = profile.getRemarks();
                        if (remarks != null) {
                            return remarks;
                        }
                    }
                    return "?";
                case 6:
                    Map.Entry it2 = (Map.Entry) arg;
                    it2.getClass();
                    String key = (String) it2.getKey();
                    Object value = it2.getValue();
                    StringBuilder sb = new StringBuilder();
                    sb.append(key);
                    sb.append(" : ");
                    // Object arrays print their elements, as in "key : [a, b]"; primitive arrays
                    // do not match and print as references.
                    if (value instanceof Object[]) {
                        String deepToString = Arrays.toString((Object[]) value);
                        deepToString.getClass();
                        value = deepToString;
                    }
                    sb.append(value);
                    return sb.toString();
                case 7:
                    Map.Entry it3 = (Map.Entry) arg;
                    it3.getClass();
                    // Example: the entry ("k", 3) gives "k=3".
                    return it3.getKey() + "=" + it3.getValue();
                case 8:
                    Pair it4 = (Pair) arg;
                    it4.getClass();
                    // The pair's second value is returned as a sort key; a value that is not
                    // Comparable throws ClassCastException.
                    return (Comparable) it4.getSecond();
                // Cases 9 to 13 pass the boxed value to activity methods and return what those
                // methods return.
                case 9:
                    return FastConnectAccountActivity.handleSelection((Integer) arg);
                case 10:
                    Boolean bool = (Boolean) arg;
                    return FastConnectMainActivity.saveSmartConnect(bool);
                case 11:
                    Boolean bool2 = (Boolean) arg;
                    return FastConnectNotificationsActivity.setAdminFeedEnabled(bool2);
                case 12:
                    Boolean bool3 = (Boolean) arg;
                    return FastConnectSettingsActivity.setStartOnBoot(bool3);
                case 13:
                    return FastConnectSettingsActivity.applyLangChoice((Integer) arg);
                case 14:
                    String line = (String) arg;
                    line.getClass();
                    // Every marker matches in any letter case except AndroidRuntime, which must
                    // match exactly.
                    return StringsKt.contains(line, "fastconnect", true) || StringsKt.contains(line, "v2ray", true) || StringsKt.contains(line, "FC_", true) || StringsKt.contains(line, "AndroidRuntime", false) || StringsKt.contains(line, "Xray", true) || StringsKt.contains(line, "Tun2socks", true);
                case 15:
                    Pair it5 = (Pair) arg;
                    return FmtBase.formatPair(it5);
                case 17:
                    String pingId = (String) arg;
                    // Returns the result of RealPingWorkerService.realPing for the given id.
                    return RealPingWorkerService.realPing(pingId);
                case 20:
                    List group = (List) arg;
                    group.getClass();
                    // CollectionsKt.first throws on an empty list; the row is built from the
                    // group's first entry with 0 here and 1 in the next case.
                    ListEntry firstEntry = (ListEntry) CollectionsKt.first(group);
                    return new ListRow(firstEntry, 0);
                case 21:
                    List group2 = (List) arg;
                    group2.getClass();
                    ListEntry firstEntry2 = (ListEntry) CollectionsKt.first(group2);
                    return new ListRow(firstEntry2, 1);
                case 22:
                    // Returns arg unchanged, null included.
                    return arg;
                case 23:
                    ServerEntry server = (ServerEntry) arg;
                    server.getClass();
                    String name = server.name;
                    // Gives 0 when the name has БС or BS and also has герман or german in any
                    // case, or has both de and БС; every other name, and null, gives 1. Example:
                    // "BS German" gives 0, and "BS de" gives 1.
                    if (name == null || (!StringsKt.contains(name, "БС", false) && !StringsKt.contains(name, "BS", false) ||
                            !StringsKt.contains(name, "герман", true) && !StringsKt.contains(name, "german", true) &&
                                    (!StringsKt.contains(name, "de", false) || !StringsKt.contains(name, "БС", false)))) {
                        return 1;
                    }
                    return 0;
                case 24:
                    ServerEntry server2 = (ServerEntry) arg;
                    server2.getClass();
                    // The server's sortValue field is returned as the key.
                    return server2.sortValue;
                case 25:
                    // Cases 25 to 27 read a Triple whose first item is a ServerEntry. They return
                    // a 0/1 flag from NetTuner.isSmartFailed on its id, a 0/1 flag from
                    // ConfigStore.isMarked on its name, and the third item as a Comparable.
                    Triple entry = (Triple) arg;
                    entry.getClass();
                    return NetTuner.isSmartFailed(((ServerEntry) entry.getFirst()).id) ? 1 : 0;
                case 26:
                    Triple entry2 = (Triple) arg;
                    entry2.getClass();
                    return ConfigStore.isMarked(((ServerEntry) entry2.getFirst()).name) ? 1 : 0;
                case 27:
                    Triple entry3 = (Triple) arg;
                    entry3.getClass();
                    return (Comparable) entry3.getThird();
                default:
                    Object[] objArr = new Object[1];
                    Byte b = (Byte) arg;
                    objArr[0] = b;
                    b.byteValue();
                    // Example: byte -1 gives "ff" and byte 10 gives "0a"; a null arg throws at
                    // byteValue.
                    return String.format("%02x", Arrays.copyOf(objArr, 1));
            }
        } catch (Throwable thrown) {
            // Whatever a case throws leaves invoke as is, without being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable unchanged without declaring checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast unchecked at runtime, so any throwable is thrown as it is; the
        // RuntimeException return type lets the caller write throw in front of the call.
        throw (T) thrown;
    }
}
