package unnamed;

import android.content.Context;

/** A TCP ping for the app's Java callers. */
public final class TcpProbe {
    private TcpProbe() {
    }

    /** The fastest of one TCP connect to host:port in ms, or -1 when it fails. */
    public static int probe(Context context, int port, String host) {
        return new PingRequest(port, 1, null, host).fetchMeasurement();
    }
}
