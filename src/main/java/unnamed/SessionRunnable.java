/*
 * Calls WorkLogger.tag with "SessionHandler" once, when the class is initialized.
 */
package unnamed;

public final class SessionRunnable implements Runnable {
    static {
        WorkLogger.tag("SessionHandler");
    }

    @Override
    public final void run() {
        throw null;
    }
}
