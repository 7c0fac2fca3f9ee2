/*
 * A singleton serializer for kotlin.UInt with an int-kind descriptor. It reads and writes the
 * value through the coder's plain int calls.
 */
package unnamed;

public final class UIntSerializer implements ValueSerializer {

    public static final UIntSerializer INSTANCE = new UIntSerializer();

    public static final PrimitiveDescriptor descriptor = BindServiceHelper.create("kotlin.UInt", IntKind.INSTANCE);

    @Override
    public final Object deserialize(CloseableUtils decoder) {
        // The int that is read is wrapped unchanged, so the unsigned value keeps the same 32 bits
        // as the signed int.
        return new UIntValue(decoder.readInt());
    }

    @Override
    public final void serialize(ValueEncoder encoder, Object value) {
        encoder.writeInt(((UIntValue) value).value);
    }

    @Override
    public final TypeInfo getDescriptor() {
        return descriptor;
    }
}
