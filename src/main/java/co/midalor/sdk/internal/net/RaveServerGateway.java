package co.midalor.sdk.internal.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.internal.net.servers.rave.RaveServer;
import co.midalor.sdk.internal.util.StreamUtils;
import co.midalor.util.logger.RaveLog;

import com.android.volley.ClientError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Header;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NoCache;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * JSON requests to the Rave server over Volley. A path is taken with or without a leading "/" and
 * goes below the ServerURL setting; each request carries the session header once a session
 * exists. The handler hears back on the main thread: onResponse(json, null) on success; on an
 * error answer onResponse(body or null, RaveException with the server's error code); without a
 * network onResponse(null, RaveNoNetworkException).
 */
public class RaveServerGateway {

	private static final String TAG = "RaveServerGateway";

	private static final int DEFAULT_TIMEOUT_MS = 15000;
	private static final int PERSISTENT_TIMEOUT_MS = 15000;
	private static final int PERSISTENT_MAX_RETRIES = 3;
	private static final float PERSISTENT_BACKOFF = 2f;
	private static final String NO_NETWORK_MESSAGE = "RSNoInternetConnectionErrorStr";
	private static final String JOBS_FILE_NAME = "rave_persistent_post_jobs";

	private final RequestQueue mQueue;
	private final RaveServer mServer;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final RequestJobManager mJobManager;

	public RaveServerGateway(Context context) {
		NetworkUtils.setContext(context);
		// Volley's own HTTP stacks need the Apache HTTP classes, so the queue runs over
		// UrlConnectionNetwork; responses are never cached (see RaveJsonObjectRequest).
		mQueue = new RequestQueue(new NoCache(), new UrlConnectionNetwork());
		mQueue.start();
		mServer = new RaveServer(context);
		mJobManager = new RequestJobManager(new File(context.getFilesDir(), JOBS_FILE_NAME));
	}

	/**
	 * Retry policy for requests that must get through: longer waits and several retries.
	 */
	public static RetryPolicy getPersistentRetryPolicy() {
		return new DefaultRetryPolicy(PERSISTENT_TIMEOUT_MS, PERSISTENT_MAX_RETRIES, PERSISTENT_BACKOFF);
	}

	/**
	 * Builds a GET request; it is sent by queueRequest.
	 */
	public RaveJsonObjectRequest createJSONGETRequest(String path, JSONObject body, RaveServerJSONResponseHandler handler) {
		return createJSONRequest(Request.Method.GET, path, body, handler);
	}

	/**
	 * Builds a POST request; it is sent by queueRequest.
	 */
	public RaveJsonObjectRequest createJSONPOSTRequest(String path, JSONObject body, RaveServerJSONResponseHandler handler) {
		return createJSONRequest(Request.Method.POST, path, body, handler);
	}

	/**
	 * Builds a PUT request; it is sent by queueRequest.
	 */
	public RaveJsonObjectRequest createJSONPUTRequest(String path, JSONObject body, RaveServerJSONResponseHandler handler) {
		return createJSONRequest(Request.Method.PUT, path, body, handler);
	}

	/**
	 * Builds a DELETE request; it is sent by queueRequest.
	 */
	public RaveJsonObjectRequest createJSONDELETERequest(String path, JSONObject body, RaveServerJSONResponseHandler handler) {
		return createJSONRequest(Request.Method.DELETE, path, body, handler);
	}

	/**
	 * Builds a request; it is sent by queueRequest.
	 *
	 * @param volleyMethod one of Volley's Request.Method values
	 */
	public RaveJsonObjectRequest createJSONRequest(int volleyMethod, String path, JSONObject body, RaveServerJSONResponseHandler handler) {
		return new RaveJsonObjectRequest(volleyMethod, mServer.getUrl(path), body, mServer, handler);
	}

	/**
	 * Sends a request. Without a network it is not sent and fails at once as no network.
	 */
	public void queueRequest(final Request<?> request) {
		if (!NetworkUtils.isNetworkConnected()) {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					request.deliverError(new NoConnectionError());
				}
			});
			return;
		}
		mQueue.add(request);
	}

	/**
	 * The queue of POSTs that are kept until the server has them.
	 */
	public RequestJobManager getRequestJobManager() {
		return mJobManager;
	}

	/**
	 * Receives the outcome of a request on the main thread.
	 */
	public interface RaveServerJSONResponseHandler {
		void onResponse(JSONObject json, RaveException error);
	}

	/**
	 * A JSON request to the Rave server: session header, no caching, an empty answer read as an
	 * empty object, errors turned into RaveExceptions.
	 */
	public static class RaveJsonObjectRequest extends JsonObjectRequest {

		private final RaveServer mServer;

		public RaveJsonObjectRequest(int method, String url, JSONObject body, RaveServer server,
				final RaveServerJSONResponseHandler handler) {
			super(method, url, body, json -> {
				if (handler != null) {
					handler.onResponse(json, null);
				}
			}, error -> {
				RaveLog.w(TAG, method + " " + url + " failed: " + error);
				if (handler != null) {
					handler.onResponse(errorBody(error), toRaveException(error));
				}
			});
			mServer = server;
			setShouldCache(false);
			setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 0, 1f));
		}

		@Override
		public Map<String, String> getHeaders() {
			return mServer.getHeaders();
		}

		@Override
		protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
			if (response.data == null || response.data.length == 0) {
				return Response.success(new JSONObject(), HttpHeaderParser.parseCacheHeaders(response));
			}
			return super.parseNetworkResponse(response);
		}

		private static JSONObject errorBody(VolleyError error) {
			if (error.networkResponse == null || error.networkResponse.data == null) {
				return null;
			}
			try {
				return new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));
			} catch (JSONException e) {
				return null;
			}
		}

		/**
		 * An answer with {"error":{"code","message"}} gives that code and message; another error
		 * answer gives the HTTP status; no connection gives RaveNoNetworkException.
		 */
		private static RaveException toRaveException(VolleyError error) {
			if (error instanceof NoConnectionError) {
				return new RaveNoNetworkException(NO_NETWORK_MESSAGE);
			}
			if (error.networkResponse == null) {
				return new RaveException(error);
			}
			JSONObject body = errorBody(error);
			JSONObject serverError = body == null ? null : body.optJSONObject("error");
			if (serverError != null && serverError.has("code")) {
				return RaveException.exception(serverError.optInt("code"), serverError.optString("message", null));
			}
			return RaveException.exception(error.networkResponse.statusCode, "HTTP " + error.networkResponse.statusCode);
		}
	}

	/**
	 * Volley Network over HttpURLConnection. It sends the body with any method (a DELETE may carry
	 * one), retries timeouts as the request's retry policy says, and turns a connection failure
	 * into NoConnectionError and a non-2xx answer into ClientError (4xx) or ServerError.
	 */
	private static class UrlConnectionNetwork implements Network {

		private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE"};

		@Override
		public NetworkResponse performRequest(Request<?> request) throws VolleyError {
			while (true) {
				long start = SystemClock.elapsedRealtime();
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
					connection.setConnectTimeout(request.getTimeoutMs());
					connection.setReadTimeout(request.getTimeoutMs());
					connection.setUseCaches(false);
					byte[] body = request.getBody();
					int method = request.getMethod();
					connection.setRequestMethod(method >= 0 && method < METHODS.length ? METHODS[method] : body != null ? "POST" : "GET");
					for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
						connection.setRequestProperty(header.getKey(), header.getValue());
					}
					if (body != null && method != Request.Method.GET) {
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", request.getBodyContentType());
						OutputStream out = connection.getOutputStream();
						out.write(body);
						out.close();
					}
					int status = connection.getResponseCode();
					byte[] data = StreamUtils.readAll(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
					List<Header> headers = new ArrayList<Header>();
					for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
						for (String value : field.getKey() == null ? new ArrayList<String>() : field.getValue()) {
							headers.add(new Header(field.getKey(), value));
						}
					}
					NetworkResponse response = new NetworkResponse(status, data, false, SystemClock.elapsedRealtime() - start, headers);
					if (status >= 200 && status < 300) {
						return response;
					}
					throw status < 500 ? new ClientError(response) : new ServerError(response);
				} catch (SocketTimeoutException e) {
					request.getRetryPolicy().retry(new TimeoutError());
				} catch (IOException e) {
					throw new NoConnectionError(e);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}

	}

	/**
	 * Keeps POSTs in the app's files until the server has answered them, so a POST made without a
	 * network is sent once the network is back (sendPendingJobs). A job is dropped once the server
	 * answered, with success or with an error of its own; it stays on no network or a timeout.
	 * All job state is handled on one background thread.
	 */
	public class RequestJobManager {

		private final File mStore;
		private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(runnable -> {
			Thread thread = new Thread(runnable, "RaveRequestJobs");
			thread.setDaemon(true);
			return thread;
		});
		private final Set<RavePersistentPostRequestJob> mInFlight = new HashSet<RavePersistentPostRequestJob>();
		private List<RavePersistentPostRequestJob> mJobs;

		RequestJobManager(File store) {
			mStore = store;
		}

		/**
		 * Stores the job, then sends the stored jobs if there is a network.
		 */
		public void addJobInBackground(final RavePersistentPostRequestJob job) {
			mExecutor.execute(() -> {
				jobs().add(job);
				save();
				sendJobs();
			});
		}

		/**
		 * Sends the stored jobs if there is a network.
		 */
		public void sendPendingJobs() {
			mExecutor.execute(this::sendJobs);
		}

		private void sendJobs() {
			if (!NetworkUtils.isNetworkConnected()) {
				return;
			}
			for (final RavePersistentPostRequestJob job : new ArrayList<RavePersistentPostRequestJob>(jobs())) {
				if (!mInFlight.add(job)) {
					continue;
				}
				RaveJsonObjectRequest request = createJSONPOSTRequest(job.getPath(), job.getBody(),
						(json, error) -> mExecutor.execute(() -> finish(job, error)));
				request.setRetryPolicy(getPersistentRetryPolicy());
				queueRequest(request);
			}
		}

		private void finish(RavePersistentPostRequestJob job, RaveException error) {
			mInFlight.remove(job);
			boolean serverAnswered = error == null || (!(error instanceof RaveNoNetworkException) && error.getErrorCode() != -1);
			if (serverAnswered) {
				jobs().remove(job);
				save();
			}
		}

		@SuppressWarnings("unchecked")
		private List<RavePersistentPostRequestJob> jobs() {
			if (mJobs == null) {
				mJobs = new ArrayList<RavePersistentPostRequestJob>();
				if (mStore.exists()) {
					try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(mStore))) {
						mJobs.addAll((List<RavePersistentPostRequestJob>) in.readObject());
					} catch (IOException | ClassNotFoundException | ClassCastException e) {
						RaveLog.e(TAG, "Stored request jobs cannot be read", e);
					}
				}
			}
			return mJobs;
		}

		private void save() {
			try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(mStore))) {
				out.writeObject(new ArrayList<RavePersistentPostRequestJob>(mJobs));
			} catch (IOException e) {
				RaveLog.e(TAG, "Request jobs cannot be stored", e);
			}
		}
	}
}
