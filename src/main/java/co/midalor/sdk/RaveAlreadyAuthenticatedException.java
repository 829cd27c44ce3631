package co.midalor.sdk;

/**
 * Thrown when a login is started while the current user is already authenticated. It is unchecked,
 * so callers check the authentication state first or catch it.
 */
public class RaveAlreadyAuthenticatedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new instance of the Exception.
     */
    public RaveAlreadyAuthenticatedException() {
        super("The current user is already authenticated");
    }
}
