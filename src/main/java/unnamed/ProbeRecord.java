package unnamed;

/** One connection probe waiting to be sent: the server, the outcome, its times and when it ran. */
public final class ProbeRecord {
    public final String serverGuid;
    public final String serverRemarks;
    public final boolean success;
    public final Integer latencyMs;
    public final Integer tcpMs;
    public final long timestampMillis;

    public ProbeRecord(String serverGuid, String serverRemarks, boolean success, Integer latencyMs, Integer tcpMs, long timestampMillis) {
        this.serverGuid = serverGuid;
        this.serverRemarks = serverRemarks;
        this.success = success;
        this.latencyMs = latencyMs;
        this.tcpMs = tcpMs;
        this.timestampMillis = timestampMillis;
    }
}
