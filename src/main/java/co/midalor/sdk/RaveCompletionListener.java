package co.midalor.sdk;

/**
 * Receives the outcome of an asynchronous SDK operation.
 */
public interface RaveCompletionListener {
    /**
     * Called when the operation finishes.
     *
     * @param exception null on success, otherwise the error
     */
    void onComplete(RaveException exception);
}
