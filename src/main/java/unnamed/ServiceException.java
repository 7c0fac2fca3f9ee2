/*
 * Final exception carrying a message and optional cause, passed straight to BaseException.
 */
package unnamed;

public final class ServiceException extends BaseException {

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
