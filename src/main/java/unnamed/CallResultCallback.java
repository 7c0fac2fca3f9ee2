/*
 * Receives a CallResult together with a boolean reported alongside it.
 */
package unnamed;

public interface CallResultCallback {
    void onResult(CallResult callResult, boolean z);
}
