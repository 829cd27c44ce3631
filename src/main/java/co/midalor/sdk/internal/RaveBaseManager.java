package co.midalor.sdk.internal;

import co.midalor.sdk.internal.net.controllers.AbsApiController;
import co.midalor.util.logger.RaveLog;

/**
 * Base of the managers over an API controller. On construction the manager's response processor
 * is handed to the controller the mediator holds for getApiController(); the processor then
 * reports through publishOperationResult and publishError to the callback set last.
 *
 * @param <P> type of the response processor
 * @param <C> type of the API controller
 */
public abstract class RaveBaseManager<P, C extends AbsApiController<P>> implements IOperationManager {

	private static final String TAG = "RaveBaseManager";

	protected RaveSessionMediator mMediator;

	private volatile IOperationCallback mOperationCallback;

	public RaveBaseManager(RaveSessionMediator mediator) {
		mMediator = mediator;
		C controller = mediator == null ? null : mediator.getApiController(getApiController());
		if (controller != null) {
			controller.setResponseProcessor(getResponseProcessor());
		} else {
			RaveLog.w(TAG, getClass().getSimpleName() + ": no " + getApiController().getSimpleName() + " registered");
		}
	}

	/**
	 * Class of the API controller this manager uses.
	 */
	public abstract Class<C> getApiController();

	/**
	 * The processor that receives this manager's answers.
	 */
	public abstract P getResponseProcessor();

	@Override
	public void setOperationCallback(IOperationCallback callback) {
		mOperationCallback = callback;
	}

	/**
	 * Reports a result to the operation callback, if one is set.
	 */
	protected void publishOperationResult(int id, Object result) {
		IOperationCallback callback = mOperationCallback;
		if (callback != null) {
			callback.publishResult(id, result);
		}
	}

	/**
	 * Reports an error to the operation callback, if one is set.
	 */
	protected void publishError(int code, String message) {
		IOperationCallback callback = mOperationCallback;
		if (callback != null) {
			callback.error(code, message);
		} else {
			RaveLog.w(TAG, "Error " + code + " with no callback: " + message);
		}
	}
}
