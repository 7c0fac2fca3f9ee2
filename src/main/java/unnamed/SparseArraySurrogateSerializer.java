package unnamed;

import java.util.List;

/**
 * Serializes the keys and values lists of a sparse-array surrogate as a two-element structure.
 */
public final class SparseArraySurrogateSerializer implements SerializerContract {
    private final TypeInfo descriptor;
    public final Serializer serializer;

    public SparseArraySurrogateSerializer(Serializer dataSerializer) {
        ClassDescriptor classDesc = new ClassDescriptor(
                "androidx.savedstate.serialization.serializers.SparseArraySerializer.SparseArraySurrogate",
                this, 2);
        classDesc.addElement("keys");
        classDesc.addElement("values");
        this.descriptor = classDesc;
        this.serializer = dataSerializer;
    }

    @Override
    public final TypeInfo getDescriptor() {
        return this.descriptor;
    }

    @Override
    public final Serializer[] typeParametersSerializers() {
        return new Serializer[]{this.serializer};
    }

    @Override
    public final Serializer[] childSerializers() {
        // The order here, keys then values, must match the element indices 0 and 1 used by the
        // descriptor.
        return new Serializer[]{
                (Serializer) SparseArraySurrogate.childSerializers[0].getValue(),
                new ListSerializer(this.serializer)};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        TypeInfo typeInfo = this.descriptor;
        Decoder beginStructure = decoder.beginStructure(typeInfo);
        Lazy[] lazyArr = SparseArraySurrogate.childSerializers;
        List list = null;
        int i = 0;
        List list2 = null;
        boolean z = true;
        while (z) {
            // -1 marks the end of the structure, and any index other than 0 or 1 is rejected.
            int decodeElementIndex = beginStructure.decodeElementIndex(typeInfo);
            if (decodeElementIndex == -1) {
                z = false;
            } else if (decodeElementIndex != 0) {
                if (decodeElementIndex != 1) {
                    throw new ServiceException(
                            FieldDescriptors.format(decodeElementIndex, "An unknown field for index "));
                }
                list2 = (List) beginStructure.decodeSerializableElement(new ListSerializer(this.serializer));
                // The bit mask records which fields were present: 1 for keys and 2 for values, so
                // the surrogate can tell a missing field apart.
                i |= 2;
            } else {
                Serializer serializer = (Serializer) lazyArr[0].getValue();
                serializer.getClass();
                list = (List) beginStructure.decodeSerializableElement(serializer);
                i |= 1;
            }
        }
        beginStructure.endStructure(typeInfo);
        return new SparseArraySurrogate(i, list, list2);
    }

    @Override
    public final void serialize(Encoder encoder, Object obj) {
        SparseArraySurrogate sparseArraySurrogate = (SparseArraySurrogate) obj;
        sparseArraySurrogate.getClass();
        TypeInfo typeInfo = this.descriptor;
        Encoder beginStructure = encoder.beginStructure(typeInfo);
        beginStructure.encodeSerializableElement(typeInfo, 0,
                (Serializer) SparseArraySurrogate.childSerializers[0].getValue(), sparseArraySurrogate.keys);
        beginStructure.encodeSerializableElement(typeInfo, 1, new ListSerializer(this.serializer),
                sparseArraySurrogate.values);
        beginStructure.endStructure(typeInfo);
    }
}
