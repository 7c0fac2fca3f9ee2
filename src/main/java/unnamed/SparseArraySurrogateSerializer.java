/*
 * Serializes a sparse-array surrogate as two lists, keys at element index 0 and values at index 1.
 * Keys use the lazily created serializer in SparseArraySurrogate.childSerializers[0]. Values wrap
 * the constructor's element serializer in a ListSerializer. deserialize accepts the two fields in
 * any order and records which ones were seen. serialize always writes keys first, then values.
 */
package unnamed;

import java.util.List;

public final class SparseArraySurrogateSerializer implements SerializerContract {
    private final TypeInfo descriptor;
    public final Serializer serializer;

    public SparseArraySurrogateSerializer(Serializer dataSerializer) {
        // The descriptor declares two elements, and the order of the addElement calls fixes keys
        // as index 0 and values as index 1.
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
        return new Serializer[]{
                (Serializer) SparseArraySurrogate.childSerializers[0].getValue(),
                new ListSerializer(this.serializer)};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        TypeInfo typeInfo = this.descriptor;
        Decoder structure = decoder.beginStructure(typeInfo);
        Lazy[] childSerializers = SparseArraySurrogate.childSerializers;
        List keys = null;
        // Presence bitmask, where bit 1 means keys were read and bit 2 means values were read.
        // Both fields give 3, values alone gives 2, and an empty structure gives 0.
        int present = 0;
        List values = null;
        boolean reading = true;
        while (reading) {
            int index = structure.decodeElementIndex(typeInfo);
            // -1 signals that the decoder has no more elements.
            if (index == -1) {
                reading = false;
            } else if (index != 0) {
                if (index != 1) {
                    // Any index other than 0 or 1 is rejected with a ServiceException.
                    throw new ServiceException(
                            FieldDescriptors.format(index, "An unknown field for index "));
                }
                // A repeated index is decoded again, and the later list replaces the earlier one.
                values = (List) structure.decodeSerializableElement(new ListSerializer(this.serializer));
                present |= 2;
            } else {
                Serializer serializer = (Serializer) childSerializers[0].getValue();
                serializer.getClass();
                keys = (List) structure.decodeSerializableElement(serializer);
                present |= 1;
            }
        }
        // Closed only after the loop ends, so every element has been consumed first.
        structure.endStructure(typeInfo);
        return new SparseArraySurrogate(present, keys, values);
    }

    @Override
    public final void serialize(Encoder encoder, Object value) {
        SparseArraySurrogate sparseArraySurrogate = (SparseArraySurrogate) value;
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
