package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

/**
 * Item transforms the app hands to joinToString; kind picks one: 0 writes a byte as two lowercase
 * hex digits, 3 trims a text.
 */
public final class JoinItemTransform implements Function1<Object, CharSequence> {
    public final int kind;

    public JoinItemTransform(int kind) {
        this.kind = kind;
    }

    @Override
    public CharSequence invoke(Object item) {
        switch (kind) {
            case 0:
                return String.format("%02x", ((Byte) item) & 0xff);
            default:
                return StringsKt.trim((CharSequence) item);
        }
    }
}
