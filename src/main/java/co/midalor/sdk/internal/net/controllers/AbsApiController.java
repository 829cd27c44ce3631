package co.midalor.sdk.internal.net.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import co.midalor.sdk.internal.net.action.IActionController;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;
import co.midalor.util.logger.RaveLog;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the API controllers. A controller builds actions and hands them to its action
 * controller; the answers come back to its response processor on the callback handler. The
 * processor method called is the one named after the action's simple class name, taking the
 * response entity, or the response entity and a Bundle holding the action under ACTION_PARAM.
 * Errors go to the processor's Error(ErrorEntity).
 *
 * @param <P> type of the response processor
 */
public abstract class AbsApiController<P> {

	private static final String TAG = "AbsApiController";

	/** Extras key of the action, also the Bundle key handed to the processors. */
	public static final String ACTION_PARAM = "ACTION_PARAM";
	/** Extras key of the class name of the controller that sent the action. */
	public static final String CONTROLLER_PARAM = "CONTROLLER_PARAM";
	/** Name of the processor method that receives errors. */
	public static final String ERROR_METHOD = "Error";

	private static final int DEFAULT_TIMEOUT = 0;
	private static final AtomicInteger sNextActionId = new AtomicInteger();

	private final Handler mCallbackHandler;
	private final IActionController mActionController;
	private final String mPathSegment;
	private volatile P mResponseProcessor;

	public AbsApiController(Handler callbackHandler, IActionController actionController, String pathSegment) {
		mCallbackHandler = callbackHandler;
		mActionController = actionController;
		mPathSegment = pathSegment;
	}

	/**
	 * Returns the id under which an action is scheduled, or -1 if it is not a scheduled one.
	 */
	public abstract int getScheduledActionId(IAction<?> action);

	/**
	 * Sets the processor that receives the answers.
	 */
	public void setResponseProcessor(P processor) {
		mResponseProcessor = processor;
	}

	public P getResponseProcessor() {
		return mResponseProcessor;
	}

	/**
	 * Path segment this controller's action paths sit below; "" for none.
	 */
	public String getPathSegment() {
		return mPathSegment;
	}

	/**
	 * Sends the action and returns its operation id: the scheduled id if it has one, else a new id.
	 */
	protected int initAction(IAction<?> action) {
		int id = getScheduledActionId(action);
		if (id == -1) {
			id = sNextActionId.incrementAndGet();
		}
		Intent intent = new Intent();
		intent.putExtra(ACTION_PARAM, (Serializable) action);
		intent.putExtra(CONTROLLER_PARAM, getClass().getName());
		mActionController.sendAction(id, intent, DEFAULT_TIMEOUT);
		return id;
	}

	/**
	 * Hands an answer to the processor method named after the action, on the callback handler.
	 */
	public void deliverResponse(final IAction<?> action, final Object responseEntity) {
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				Bundle params = new Bundle();
				params.putSerializable(ACTION_PARAM, (Serializable) action);
				invokeProcessor(action.getClass().getSimpleName(), responseEntity, params);
			}
		});
	}

	/**
	 * Hands an error to the processor's Error method, on the callback handler.
	 */
	public void deliverError(final ErrorEntity error) {
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				invokeProcessor(ERROR_METHOD, error, null);
			}
		});
	}

	private void invokeProcessor(String name, Object entity, Bundle params) {
		P processor = mResponseProcessor;
		if (processor == null) {
			RaveLog.w(TAG, getClass().getSimpleName() + ": no response processor for " + name);
			return;
		}
		for (Method method : processor.getClass().getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (!method.getName().equals(name) || types.length == 0 || types.length > 2
					|| (types.length == 2 && types[1] != Bundle.class)
					|| (entity != null && !types[0].isInstance(entity))) {
				continue;
			}
			try {
				method.setAccessible(true);
				if (types.length == 1) {
					method.invoke(processor, entity);
				} else {
					method.invoke(processor, entity, params);
				}
			} catch (IllegalAccessException e) {
				RaveLog.e(TAG, "Cannot call " + name, e);
			} catch (InvocationTargetException e) {
				RaveLog.e(TAG, name + " failed", e.getCause());
			}
			return;
		}
		RaveLog.w(TAG, processor.getClass().getName() + " has no method " + name + " for " + entity);
	}
}
