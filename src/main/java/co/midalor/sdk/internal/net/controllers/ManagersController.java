package co.midalor.sdk.internal.net.controllers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.dao.PendingAction;
import co.midalor.sdk.internal.dao.PendingActionDao;
import co.midalor.sdk.internal.net.NetworkUtils;
import co.midalor.sdk.internal.net.ServerType;
import co.midalor.sdk.internal.net.action.IActionController;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;
import co.midalor.sdk.internal.net.servers.rave.RaveServer;
import co.midalor.sdk.internal.util.BundleUtils;
import co.midalor.sdk.internal.util.StreamUtils;
import co.midalor.util.logger.RaveLog;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.EnumMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the API controllers and the servers, and sends the actions the controllers build.
 * <p>
 * An action goes over HTTP off the main thread to the registered RAVE server: base URL, the
 * controller's path segment, the action path and its query. The request entity is sent as JSON,
 * the answer is read into the action's response entity class and handed to the controller's
 * processor; a non-2xx answer is read as an ErrorEntity and goes to its Error method. Without a
 * network, or when the server cannot be reached, the action is kept as a PendingAction and sent
 * again by PendingActionsSendingService once the network is back.
 */
public class ManagersController implements IActionController {

	private static final String TAG = "ManagersController";

	private static final int DEFAULT_TIMEOUT_MS = 30000;

	private static final ObjectMapper MAPPER = new ObjectMapper();

	static {
		MAPPER.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		MAPPER.configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false);
	}

	private final ServiceManager mServiceManager = new ServiceManager();
	private final Map<String, AbsApiController<?>> mRegistry = new ConcurrentHashMap<String, AbsApiController<?>>();
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, TAG);
		thread.setDaemon(true);
		return thread;
	});

	/**
	 * The context also becomes the one NetworkUtils checks the network with.
	 */
	public ManagersController(Context context) {
		NetworkUtils.setContext(context);
	}

	/**
	 * The servers the actions go to.
	 */
	public ServiceManager getServiceManager() {
		return mServiceManager;
	}

	/**
	 * Creates a controller through its public (Handler, IActionController) constructor, with a
	 * main-thread handler and this as action controller, and keeps it under its class.
	 */
	public void addToRegistry(Class<? extends AbsApiController<?>> type) throws NoSuchMethodException,
			InstantiationException, IllegalAccessException, InvocationTargetException {
		AbsApiController<?> controller = type.getConstructor(Handler.class, IActionController.class)
				.newInstance(new Handler(Looper.getMainLooper()), this);
		mRegistry.put(type.getName(), controller);
	}

	/**
	 * Returns the registered controller of the given class, or null.
	 */
	public <T> T getController(Class<T> type) {
		return type.cast(mRegistry.get(type.getName()));
	}

	@Override
	public void sendAction(final int id, Intent intent, final int timeout) {
		final Bundle extras = intent.getExtras();
		final IAction<?> action = extras == null ? null : (IAction<?>) extras.getSerializable(AbsApiController.ACTION_PARAM);
		final AbsApiController<?> controller = extras == null ? null
				: mRegistry.get(String.valueOf(extras.getString(AbsApiController.CONTROLLER_PARAM)));
		if (action == null || controller == null) {
			RaveLog.e(TAG, "Action " + id + " has no action or no registered controller: " + extras);
			return;
		}
		if (!NetworkUtils.isNetworkConnected()) {
			RaveLog.i(TAG, "No network: " + action.getClass().getSimpleName() + " is kept for later");
			storePendingAction(extras);
			return;
		}
		mExecutor.execute(() -> execute(id, action, controller, extras, timeout));
	}

	private void execute(int id, IAction<?> action, AbsApiController<?> controller, Bundle extras, int timeout) {
		RaveServer server = mServiceManager.getServerByType(ServerType.RAVE);
		if (server == null) {
			controller.deliverError(errorEntity(-1, "No server registered"));
			return;
		}
		HttpURLConnection connection = null;
		try {
			String url = buildUrl(server.getBaseUrl(), controller.getPathSegment(), action);
			RaveLog.d(TAG, "Action " + id + ": " + action.getMethod() + " " + url);
			connection = (HttpURLConnection) new URL(url).openConnection();
			int status;
			try {
				status = send(connection, server, action, timeout);
			} catch (IOException e) {
				RaveLog.w(TAG, "Server not reached, " + action.getClass().getSimpleName() + " is kept for later: " + e);
				storePendingAction(extras);
				return;
			}
			boolean success = status >= 200 && status < 300;
			byte[] body = StreamUtils.readAll(success ? connection.getInputStream() : connection.getErrorStream());
			if (success) {
				controller.deliverResponse(action, readResponse(action.getResponseEntityClass(), body));
			} else {
				controller.deliverError(readError(body, status, connection.getResponseMessage()));
			}
		} catch (Exception e) {
			RaveLog.e(TAG, "Action " + id + " failed", e);
			controller.deliverError(errorEntity(-1, e.toString()));
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Sends the request and returns the HTTP status. IOException means the server was not reached.
	 */
	private static int send(HttpURLConnection connection, RaveServer server, IAction<?> action, int timeout) throws IOException {
		int effectiveTimeout = timeout > 0 ? timeout : DEFAULT_TIMEOUT_MS;
		connection.setConnectTimeout(effectiveTimeout);
		connection.setReadTimeout(effectiveTimeout);
		connection.setRequestMethod(action.getMethod().name());
		for (Map.Entry<String, String> header : server.getHeaders().entrySet()) {
			connection.setRequestProperty(header.getKey(), header.getValue());
		}
		byte[] body = null;
		Object entity = action.getRequestEntity();
		if (action.getMethod() != IAction.ActionMethod.GET && entity != null) {
			body = MAPPER.writeValueAsBytes(entity);
		} else if (action.getMethod() == IAction.ActionMethod.POST || action.getMethod() == IAction.ActionMethod.PUT) {
			body = new byte[0];
		}
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
		}
		return connection.getResponseCode();
	}

	/**
	 * Base URL + controller path segment + action path (each segment encoded) + encoded query.
	 */
	static String buildUrl(String baseUrl, String pathSegment, IAction<?> action) throws IOException {
		StringBuilder url = new StringBuilder(baseUrl);
		String path = action.getPath() == null ? "" : action.getPath();
		StringBuilder query = new StringBuilder();
		int queryStart = path.indexOf('?');
		if (queryStart >= 0) {
			query.append(path.substring(queryStart + 1));
			path = path.substring(0, queryStart);
		}
		for (String segment : (pathSegment + "/" + path).split("/")) {
			if (!segment.isEmpty()) {
				url.append('/').append(Uri.encode(segment, "@"));
			}
		}
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(action.getQueryMap()).entrySet()) {
			if (entry.getValue() != null) {
				query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		}
		if (query.length() > 0) {
			url.append('?').append(query);
		}
		return url.toString();
	}

	private static Object readResponse(Class<?> type, byte[] body) throws Exception {
		if (body.length == 0) {
			return type.getDeclaredConstructor().newInstance();
		}
		return MAPPER.readValue(body, type);
	}

	/**
	 * Reads the error envelope; an answer without one gives the HTTP status and message.
	 */
	private static ErrorEntity readError(byte[] body, int status, String statusMessage) {
		try {
			ErrorEntity error = MAPPER.readValue(body, ErrorEntity.class);
			if (error.getError() != null && (error.getError().getCode() != 0 || error.getError().getMessage() != null)) {
				return error;
			}
		} catch (IOException e) {
			RaveLog.w(TAG, "Error answer without an error envelope: " + e);
		}
		return errorEntity(status, statusMessage);
	}

	private static ErrorEntity errorEntity(int code, String message) {
		ErrorEntity entity = new ErrorEntity();
		entity.getError().setCode(code);
		entity.getError().setMessage(message);
		return entity;
	}

	/**
	 * Keeps the action's extras as a PendingAction row, sent again by PendingActionsSendingTask.
	 */
	private void storePendingAction(Bundle extras) {
		try {
			PendingActionDao dao = MidaLor.getManager().getMediator().getDaoSession().getPendingActionDao();
			synchronized (dao) {
				dao.insert(new PendingAction(null, BundleUtils.serializeBundle(extras), false));
			}
		} catch (RuntimeException e) {
			RaveLog.e(TAG, "The action could not be kept for later", e);
		}
	}

	/**
	 * The servers actions can go to, by type.
	 */
	public static class ServiceManager {

		private final Map<ServerType, RaveServer> mServers = new EnumMap<ServerType, RaveServer>(ServerType.class);

		/**
		 * Registers the server that actions of the given type go to.
		 */
		public synchronized void registerServerByType(ServerType type, RaveServer server) {
			mServers.put(type, server);
		}

		/**
		 * Returns the server registered for the type, or null.
		 */
		public synchronized RaveServer getServerByType(ServerType type) {
			return mServers.get(type);
		}
	}
}
