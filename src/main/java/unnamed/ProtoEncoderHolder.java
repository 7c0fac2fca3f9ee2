/*
 * Builds one shared ProtobufEncoder, configured from NetTuner.PROTO_CONFIG, when the class is
 * initialized.
 */
package unnamed;

import com.google.firebase.encoders.proto.ProtobufEncoder;

public abstract class ProtoEncoderHolder {
    public static final ProtobufEncoder protobufEncoder = ProtobufEncoder.builder().configureWith(NetTuner.PROTO_CONFIG).build();
}
