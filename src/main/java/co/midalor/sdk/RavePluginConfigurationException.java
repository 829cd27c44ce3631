package co.midalor.sdk;

/**
 * Passed to listeners when a connect plugin cannot work because of its configuration or the
 * services it needs on the device.
 */
public class RavePluginConfigurationException extends RaveException {
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new instance of the Exception.
     *
     * @param message
     *            The message
     */
    public RavePluginConfigurationException(String message) {
        super(message);
    }
}
