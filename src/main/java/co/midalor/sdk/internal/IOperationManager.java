package co.midalor.sdk.internal;

/**
 * A manager whose operations report back through an IOperationCallback.
 */
public interface IOperationManager {

	/**
	 * Sets the callback that receives the results and errors of the following operations.
	 */
	void setOperationCallback(IOperationCallback callback);

	/**
	 * Receives the outcome of an operation.
	 */
	interface IOperationCallback {

		/**
		 * An operation succeeded.
		 *
		 * @param id     operation id
		 * @param result what the operation produced
		 */
		void publishResult(int id, Object result);

		/**
		 * An operation failed.
		 *
		 * @param id      error code (the server's code for server errors)
		 * @param message error message
		 */
		void error(int id, String message);
	}
}
