/*
 * Connects a Google account through Google Sign-In. initialize stores the context and builds a
 * sign-in client from the configured client ID and read permissions. getNewToken launches the
 * sign-in intent, and onActivityResult turns the returned account into a cached Google user id, an
 * ID token and a server auth code before notifying the pending listener. onStart records whether
 * Play services is usable, and getNewToken refuses to start sign-in when that flag is false. The
 * ID token and auth code feed getRaveAuthDictionary; mapConnectResponse drops the auth code once
 * the server reports it consumed, and logOut clears all three.
 */
package co.midalor.sdk.internal.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.RavePluginConfigurationException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.connect.RaveConnectPluginBase;
import co.midalor.sdk.core.RaveContactsManager;
import co.midalor.sdk.core.RaveUser;
import co.midalor.util.logger.RaveLog;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RaveGoogleConnectPlugin extends RaveConnectPluginBase {
	private static final String TAG = "RaveGoogleConnectPlugin";

	public static final String TYPE = "Google";
	private static final String DISPLAY_NAME = TYPE;
	private static final String TOKEN_KEY = "google_id";
	/**
	 * Preference key for a copy of the Google user id, read only when Google Sign-In has no last
	 * signed-in account.
	 */
	private static final String SHARED_PREF_KEY_GUID = "co.midalor.login.GoogleLoginProvider.guid";
	/**
	 * Request code for the sign-in activity; onActivityResult claims only results carrying this
	 * code.
	 */
	private static final int RC_GOOGLE_SIGN_IN = 9000;

	/**
	 * One-time code from the last sign-in, sent as auth_token until the server reports it consumed
	 * or the user logs out.
	 */
	private String mServerAuthCode;
	private Context mContext;
	/**
	 * Stays false until onStart runs, so getNewToken reports Play services as unavailable before
	 * the first onStart.
	 */
	private boolean mIsPlayServicesAvailable;
	/**
	 * Listener for the sign-in in progress, set by getNewToken and consumed once by
	 * onActivityResult.
	 */
	private RaveCompletionListener mNewTokenListener;

	private GoogleSignInClient mClient;

	/**
	 * The write is asynchronous; passing null, as logOut does, removes the key instead of storing
	 * a value.
	 */
	private void cacheGoogleUserId(String userId) {
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString(SHARED_PREF_KEY_GUID, userId).apply();
	}

	/**
	 * Clearing the field after the call means each listener is notified at most once, even if
	 * another result with the sign-in code arrives later.
	 */
	private void callAndClearNewTokenListener(RaveException exception) {
		if (mNewTokenListener != null) {
			callSafely(TAG, mNewTokenListener, exception);
			mNewTokenListener = null;

		}
	}

	/**
	 * Prefers the id of the account Google Sign-In still holds, then the preference copy, and
	 * returns null if neither exists.
	 */
	private String getCachedGoogleUserId() {
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mContext);
		if (account != null) {
			return account.getId();
		}
		else {
			return PreferenceManager.getDefaultSharedPreferences(mContext).getString(SHARED_PREF_KEY_GUID, null);
		}
	}

	/**
	 * getResult rethrows a failed sign-in as ApiException; a network-error status becomes
	 * RaveNoNetworkException, and any other status is wrapped in RaveGoogleApiException.
	 */
	private void handleAccountResult(@NonNull Task<GoogleSignInAccount> result) throws RaveException {
		try {
			GoogleSignInAccount account = result.getResult(ApiException.class);
			cacheGoogleUserId(account.getId());
			cacheToken(TOKEN_KEY, account.getIdToken());
			mServerAuthCode = account.getServerAuthCode();
		}
		catch (ApiException exp) {
			if (exp.getStatusCode() == CommonStatusCodes.NETWORK_ERROR) {
				throw new RaveNoNetworkException(RaveGoogleApiException.createErrorString(exp.getStatusCode()));
			}
			throw new RaveGoogleApiException(exp);
		}
	}

	/**
	 * The same configured client ID is used for both the server auth code and the ID token. Among
	 * the read permissions, only "contacts" (adds the read-only contacts scope) and "email" change
	 * the request.
	 */
	public GoogleSignInClient buildSignInClient() {
		GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestServerAuthCode(RaveSettings.get(RaveSettings.Google.ClientID))
				.requestIdToken(RaveSettings.get(RaveSettings.Google.ClientID))
				;

		if(RaveSettings.getAsList(RaveSettings.Google.ReadPermissions).contains("contacts")) {
			builder.requestScopes(new Scope("https://www.googleapis.com/auth/contacts.readonly"));
		}

		if(RaveSettings.getAsList(RaveSettings.Google.ReadPermissions).contains("email")) {
			builder.requestEmail();
		}

		return GoogleSignIn.getClient(mContext, builder.build());
	}

	@Override
	protected void checkTokenUidMatchesRaveId(RaveUser user, RaveConnectPluginBase.UIDMatchListener listener) {
		String uId = getCachedGoogleUserId();
		// With no cached uid the check fails with an exception rather than a plain mismatch.
		if (uId == null) {
			listener.onCompletion(false, new RaveException("No GoogleUID available to check"));
		}
		else {
			listener.onCompletion(uId.equals(user.getGoogleId()), null);
		}
	}

	@Override
	public void fetchExternalContacts(RaveContactsManager.RaveContactsListener listener) {
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mContext);
		// Contacts need a signed-in account; without one the listener gets no contacts and an
		// exception.
		if (account == null) {
			callSafely(TAG, listener, null, new RaveException("Account not available"));
		}
		else {
			GetGoogleContactsTask task = new GetGoogleContactsTask(mContext, account.getAccount(), listener);
			task.execute();
		}
	}

	@Override
	public String getConnectedId(RaveUser user) {
		return user.getGoogleId();
	}

	@Override
	public String getCurrentToken(RaveConnectPlugin.RaveTokenType type) {
		return getCachedToken(TOKEN_KEY);
	}

	@Override
	public String getCurrentUid() {
		return getCachedGoogleUserId();
	}

	@Override
	public String getDisplayName() {
		return DISPLAY_NAME;
	}

	@Override
	public String getKeyName() {
		return TYPE;
	}

	@Override
	public void getNewToken(RaveCompletionListener listener) {
		RaveLog.v(TAG, "Tapped sign in");
		if (!mIsPlayServicesAvailable) {
			callSafely(TAG, listener, new RavePluginConfigurationException("Google Play services are unavailable or out of date. Please install or update and try again."));
		}
		else {
			mNewTokenListener = listener;
			// The outcome comes back through onActivityResult under RC_GOOGLE_SIGN_IN.
			startActivityForResult(mClient.getSignInIntent(), RC_GOOGLE_SIGN_IN);
		}
	}

	@Override
	public Map<String, ?> getRaveAuthDictionary() {
		Map<String, Object> map = new HashMap<>();
		// auth_token is added only while a server code is held; id_token is always put, even when
		// no token is cached.
		if (mServerAuthCode != null) {
			map.put("auth_token", mServerAuthCode);
		}
		map.put("id_token", getCurrentToken());
		return map;
	}

	@Override
	public String getRaveAuthKey() {
		return TOKEN_KEY;
	}

	@Override
	public void initialize(Context context) {
		super.initialize(context);
		// mContext must be set before buildSignInClient, which reads it.
		mContext = context;
		migrateV2TokenStorage(TOKEN_KEY);
		mClient = buildSignInClient();
	}

	@Override
	public boolean isServiceAvailable() {
		return mIsPlayServicesAvailable;
	}

	@Override
	public void logOut() {
		RaveLog.v(TAG, "Tapped sign out");
		cacheGoogleUserId(null);
		cacheToken(TOKEN_KEY, null);
		mServerAuthCode = null;
		// Local state is cleared before the asynchronous sign-out, whose completion is only
		// logged.
		mClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(@NonNull Task<Void> task) {
				RaveLog.d(TAG, "Disconnected from Google");
			}
		});
		super.logOut();
	}

	@Override
	public RaveConnectPlugin.ConnectState mapConnectResponse(JSONObject response) throws JSONException {
		RaveConnectPlugin.ConnectState state = new RaveConnectPlugin.ConnectState();
		// Throws JSONException if "google", its "connected" flag or "user" is missing; google_uid
		// is optional.
		JSONObject googleResp = response.getJSONObject("google");
		state.isConnected = googleResp.getBoolean("connected");
		state.userId = response.getJSONObject("user").optString("google_uid");
		// Dropping the consumed code stops getRaveAuthDictionary from sending it again.
		if (googleResp.optBoolean("auth_token_consumed", false)) {
			mServerAuthCode = null;
		}
		return state;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		RaveLog.v(TAG, "ActivityResult: " + requestCode);
		// A result with the sign-in code returns true even when sign-in failed, marking it
		// handled; other codes are left for other handlers.
		if (requestCode == RC_GOOGLE_SIGN_IN) {
			try {
				handleAccountResult(GoogleSignIn.getSignedInAccountFromIntent(data));
				RaveLog.d(TAG, "Successful Sign In result");
				callAndClearNewTokenListener(null);
			}
			catch (RaveException exception) {
				RaveLog.w(TAG, "Sign-in failed", exception);
				callAndClearNewTokenListener(exception);
			}
			return true;
		}
		return false;
	}

	@Override
	public void onStart(Activity activity) {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int availability = googleAPI.isGooglePlayServicesAvailable(activity);
		// Any status other than SUCCESS marks Play services unavailable.
		if (availability == ConnectionResult.SUCCESS) {
			mIsPlayServicesAvailable = true;
		}
		else {
			mIsPlayServicesAvailable = false;
		}
	}

	@Override
	public void onStop() {

	}

	@Override
	public boolean supportsExternalContacts() {
		return true;
	}

	@Override
	public void syncContactLists(RaveCompletionListener listener) {
		// Syncs the lists named in the Google contact sync setting.
		doSyncContactLists(RaveSettings.Google.ContactSyncLists, listener);
	}

}
