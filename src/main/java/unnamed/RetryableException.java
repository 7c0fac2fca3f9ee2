package unnamed;

/**
 * Carries the API error code and detail; the message reads "API Error <code>: <detail>".
 */
public final class RetryableException extends Exception {
    public final int code;
    public final String detail;

    public RetryableException(int i, String str) {
        super("API Error " + i + ": " + str);
        this.code = i;
        this.detail = str;
    }
}
