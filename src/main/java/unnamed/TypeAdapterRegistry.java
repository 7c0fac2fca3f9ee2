/*
 * Builds, once at class load, a map from class references to codec singletons for strings,
 * primitives, primitive arrays, unsigned values, Unit and Void. Optional types are added each in
 * its own try block, so a class that is absent at runtime drops only its own entry. The finished
 * map is exposed through adapters.
 */
package unnamed;

public abstract class TypeAdapterRegistry {
    /**
     * Assigned once in the static block; any throwable there other than NoClassDefFoundError stops
     * the class from initializing.
     */
    public static final MapBuilder adapters;

    static {
        MapBuilder map = new MapBuilder();
        map.put(ClassRefs.of(String.class), StringCodec.INSTANCE);
        map.put(ClassRefs.of(char.class), CharCodec.INSTANCE);
        map.put(ClassRefs.of(char[].class), CharArrayCodec.INSTANCE);
        map.put(ClassRefs.of(double.class), DoubleCodec.INSTANCE);
        map.put(ClassRefs.of(double[].class), DoubleArrayCodec.INSTANCE);
        map.put(ClassRefs.of(float.class), FloatCodec.INSTANCE);
        map.put(ClassRefs.of(float[].class), FloatArrayCodec.INSTANCE);
        map.put(ClassRefs.of(long.class), LongCodec.INSTANCE);
        map.put(ClassRefs.of(long[].class), LongArrayCodec.INSTANCE);
        map.put(ClassRefs.of(ULongValue.class), ULongCodec.INSTANCE);
        map.put(ClassRefs.of(int.class), IntCodec.INSTANCE);
        map.put(ClassRefs.of(int[].class), IntArrayCodec.INSTANCE);
        map.put(ClassRefs.of(UIntValue.class), UIntCodec.INSTANCE);
        map.put(ClassRefs.of(short.class), ShortCodec.INSTANCE);
        map.put(ClassRefs.of(short[].class), ShortArrayCodec.INSTANCE);
        map.put(ClassRefs.of(UShortValue.class), UShortCodec.INSTANCE);
        map.put(ClassRefs.of(byte.class), ByteCodec.INSTANCE);
        map.put(ClassRefs.of(byte[].class), ByteArrayCodec.INSTANCE);
        map.put(ClassRefs.of(UByteValue.class), UByteCodec.INSTANCE);
        map.put(ClassRefs.of(boolean.class), BooleanCodec.INSTANCE);
        map.put(ClassRefs.of(boolean[].class), BooleanArrayCodec.INSTANCE);
        map.put(ClassRefs.of(Unit.class), UnitCodec.INSTANCE);
        map.put(ClassRefs.of(Void.class), VoidCodec.INSTANCE);
        // Types missing from the runtime are skipped.
        try {
            ClassRef durationClass = ClassRefs.of(DurationValue.class);
            // Reading the companion also initializes DurationValue inside the try, so a
            // NoClassDefFoundError from that is caught and the entry is skipped.
            DurationCompanion companion = DurationValue.Companion;
            map.put(durationClass, DurationCodec.INSTANCE);
        } catch (NoClassDefFoundError e) {
        }
        try {
            // The unsigned array and UUID types follow the same pattern, each guarded on its own
            // so one missing class does not block the others.
            map.put(ClassRefs.of(ULongArrayValue.class), ULongArrayCodec.INSTANCE);
        } catch (NoClassDefFoundError e) {
        }
        try {
            map.put(ClassRefs.of(UIntArrayValue.class), UIntArrayCodec.INSTANCE);
        } catch (NoClassDefFoundError e) {
        }
        try {
            map.put(ClassRefs.of(UShortArrayValue.class), UShortArrayCodec.INSTANCE);
        } catch (NoClassDefFoundError e) {
        }
        try {
            map.put(ClassRefs.of(UByteArrayValue.class), UByteArrayCodec.INSTANCE);
        } catch (NoClassDefFoundError e) {
        }
        try {
            map.put(ClassRefs.of(UuidValue.class), UuidCodec.INSTANCE);
        } catch (NoClassDefFoundError e) {
        }
        adapters = map.build();
    }
}
