package co.midalor.sdk.internal.net.action.v2.pending;

/**
 * Told when a run over the pending actions has finished.
 */
public interface PendingActionSendingStateListener {

	/**
	 * Called on the main thread after every pending action of a run was handed on.
	 */
	void onFinishPendingActionsSendOperation();
}
