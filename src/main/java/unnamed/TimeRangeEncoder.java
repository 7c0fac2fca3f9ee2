/*
 * Encodes a TimeRange through a Firebase ObjectEncoderContext, writing its start and end as the
 * fields startMs and endMs. These fields are built with tags 1 and 2 via FieldDescriptors.withTag,
 * and one shared INSTANCE holds no state.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

public final class TimeRangeEncoder implements ObjectEncoder {
	public static final TimeRangeEncoder INSTANCE = new TimeRangeEncoder();

	public static final FieldDescriptor START_MS = FieldDescriptors.withTag(1, FieldDescriptor.builder("startMs"));

	public static final FieldDescriptor END_MS = FieldDescriptors.withTag(2, FieldDescriptor.builder("endMs"));

	@Override
	public final void encode(Object object, Object context) throws IOException {
		// The casts require a TimeRange and an ObjectEncoderContext; any other argument throws
		// ClassCastException.
		TimeRange timeRange = (TimeRange) object;
		ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
		objectEncoderContext.add(START_MS, timeRange.start);
		objectEncoderContext.add(END_MS, timeRange.end);
	}
}
