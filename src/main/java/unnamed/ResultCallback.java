/*
 * Single-method callback through which a finished result payload is handed to the listener.
 */
package unnamed;

public interface ResultCallback {
   void onResult(ResultPayload result);
}
