package co.midalor.sdk.internal.net;

import co.midalor.util.logger.RaveLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A POST kept by RaveServerGateway's job manager until the server has taken it. The body is held
 * as JSON text so the job can be stored in the app's files.
 */
public class RavePersistentPostRequestJob implements Serializable {

	private static final String TAG = "RavePersistentPostRequestJob";

	private static final long serialVersionUID = 1L;

	private final String mPath;
	private final String mBody;

	public RavePersistentPostRequestJob(String path, JSONObject body) {
		mPath = path;
		mBody = body == null ? null : body.toString();
	}

	/**
	 * Server path of the POST.
	 */
	public String getPath() {
		return mPath;
	}

	/**
	 * Body of the POST, or null for none.
	 */
	public JSONObject getBody() {
		try {
			return mBody == null ? null : new JSONObject(mBody);
		} catch (JSONException e) {
			RaveLog.e(TAG, "Stored body is not JSON: " + mBody, e);
			return null;
		}
	}
}
