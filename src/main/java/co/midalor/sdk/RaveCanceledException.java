package co.midalor.sdk;

/**
 * Passed to listeners when the user or the SDK canceled an operation.
 */
public class RaveCanceledException extends RaveException {
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new instance of the Exception.
     *
     * @param message
     *            The message
     */
    public RaveCanceledException(String message) {
        super(message);
    }
}
