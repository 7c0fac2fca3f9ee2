package unnamed;

import org.json.JSONObject;

/**
 * Carries the API error code and detail; the message reads "API Error <code>: <detail>".
 * The raw response body is kept too; the detail of a JSON body {"detail": ...} is its field.
 */
public class ApiException extends Exception {
    public final int code;
    public final String detail;
    public final String body;

    public ApiException(int i, String str) {
        super("API Error " + i + ": " + detailOf(str));
        this.code = i;
        this.detail = detailOf(str);
        this.body = str;
    }

    private static String detailOf(String body) {
        try {
            String detail = new JSONObject(body).optString("detail");
            if (!detail.isEmpty()) return detail;
        } catch (Exception ignored) {
        }
        return body;
    }
}
