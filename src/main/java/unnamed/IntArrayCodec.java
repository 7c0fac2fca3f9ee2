/*
 * Codec for int arrays on top of ArrayCodecBase, with IntCodec as the element codec. Decoding
 * appends each read int to an IntArrayBuffer, and toBuilder turns an existing array into such a
 * buffer so decoding can continue from it. Encoding writes each int as its own element under the
 * shared descriptor.
 */
package unnamed;

public final class IntArrayCodec extends ArrayCodecBase {

    public static final IntArrayCodec INSTANCE = new IntArrayCodec(IntCodec.INSTANCE);

    public IntArrayCodec(Codec codec) {
        super(codec);
    }

    @Override
    public final Object empty() {
        return new int[0];
    }

    @Override
    public final int sizeOf(Object value) {
        int[] array = (int[]) value;
        array.getClass();
        return array.length;
    }

    @Override
    public final void readElement(ElementDecoder decoder, int index, Object builder) {
        IntArrayBuffer buffer = (IntArrayBuffer) builder;
        buffer.getClass();
        int value = decoder.readInt();
        // Room is ensured before size is bumped, so the store at the old size stays in bounds; the
        // index argument is unused and values land in arrival order.
        ArrayBuffers.ensureRoom(buffer);
        int position = buffer.size;
        buffer.size = position + 1;
        buffer.values[position] = value;
    }

    @Override
    public final Object toBuilder(Object value) {
        int[] array = (int[]) value;
        array.getClass();
        IntArrayBuffer buffer = new IntArrayBuffer();
        // The buffer adopts the passed array as its backing store, with size equal to its length,
        // before capacity 10 is requested.
        buffer.values = array;
        buffer.size = array.length;
        buffer.ensureCapacity(10);
        return buffer;
    }

    @Override
    public final void writeContent(ElementEncoder encoder, Object value, int size) {
        int[] array = (int[]) value;
        encoder.getClass();
        array.getClass();
        // Only the first size elements are written, so size must not exceed the array length.
        for (int index = 0; index < size; index++) {
            int value = array[index];
            encoder.beginElement(this.descriptor, index);
            encoder.writeInt(value);
        }
    }
}
