package co.midalor.sdk;

/**
 * How a user-facing flow (a scene) ended.
 */
public enum RaveCallbackResult {
    /** The flow completed. */
    RESULT_SUCCESSFUL,
    /** The user canceled the flow. */
    RESULT_CANCELED,
    /** The flow ended with an error. */
    RESULT_ERROR
}
