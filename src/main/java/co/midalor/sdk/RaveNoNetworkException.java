package co.midalor.sdk;

/**
 * Thrown or passed to listeners when an operation fails because there is no network access.
 */
public class RaveNoNetworkException extends RaveException {
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new instance of the Exception.
     *
     * @param message
     *            The message
     */
    public RaveNoNetworkException(String message) {
        super(message);
    }
}
