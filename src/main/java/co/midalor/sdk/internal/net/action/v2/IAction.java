package co.midalor.sdk.internal.net.action.v2;

import java.io.Serializable;
import java.util.Map;

/**
 * One call to the server: where it goes (path and query), how (HTTP method), what it sends
 * (request entity) and what the answer is read into (response entity class).
 *
 * @param <E> type of the request entity written as the JSON body
 */
public interface IAction<E> {

	/**
	 * HTTP method of an action.
	 */
	enum ActionMethod {
		GET, POST, PUT, DELETE
	}

	/**
	 * Path of the action below its controller's path segment, without a query.
	 */
	String getPath();

	/**
	 * HTTP method the action is sent with.
	 */
	ActionMethod getMethod();

	/**
	 * Class the server's answer is read into.
	 */
	Class<?> getResponseEntityClass();

	/**
	 * Entity sent as the JSON body, or null for no body.
	 */
	E getRequestEntity();

	/**
	 * Query parameters added to the URL.
	 */
	Map<String, String> getQueryMap();

	/**
	 * Adds every entry of the given map to the query parameters.
	 */
	void prepareAction(Map<String, String> query);

	/**
	 * Takes the request entity built by the given builder.
	 */
	void initEntity(RequestEntityBuilder<E> builder);

	/**
	 * Builds a request entity. The entity is created by initRequestEntityBuilder when the builder is
	 * constructed, so the subclass setters can write into pEntity at once.
	 *
	 * @param <T> type of the entity built
	 */
	public static abstract class RequestEntityBuilder<T> implements Serializable {

		private static final long serialVersionUID = 1L;

		protected T pEntity;

		public RequestEntityBuilder() {
			pEntity = initRequestEntityBuilder();
		}

		/**
		 * Creates the entity this builder fills.
		 */
		public abstract T initRequestEntityBuilder();

		/**
		 * Returns the entity built so far.
		 */
		public T getEntity() {
			return pEntity;
		}
	}
}
