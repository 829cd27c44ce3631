/*
 * Treats access to the device address book as a connectable account. The "token" is a fixed
 * placeholder cached once READ_CONTACTS is granted, so connected and ready both just mean that
 * value is cached. getNewToken requests the permission from the current activity when needed.
 * syncContactLists queries the phone book asynchronously, parses email addresses from the cursor
 * and posts them to the followers manager with the configured sync lists, recording the sync date
 * on success. initialize moves an older per-user flag into the token cache.
 */
package co.midalor.sdk.internal.plugin;

import android.Manifest;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;

import co.midalor.sdk.RaveCanceledException;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.connect.RaveConnectPluginBase;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.internal.RavePermissionManager;
import co.midalor.sdk.internal.core.RaveCoreFollowers;
import co.midalor.sdk.internal.util.PhoneBookContactsHelper;
import co.midalor.util.logger.RaveLog;

import java.util.ArrayList;
import java.util.List;

public class RavePhonebookConnectPlugin extends RaveConnectPluginBase {

	private final static String TOKEN_KEY = "Phonebook";

	// Placeholder value stored as the token once contacts access is granted
	private final static String TOKEN = "PhonebookToken";

	private static final String TAG = "RavePhonebookConnectPlugin";
	
	private Context context;

	/**
	 * Readiness is simply having the token; the listener is never given an error here.
	 */
	@Override
	public void checkReadiness(RaveAuthenticationManager.RaveReadinessListener listener) {
		RaveLog.d(TAG, "Checking readiness of " + getDisplayName());

		if (getCurrentToken() == null) {
			RaveLog.d(TAG, "Not ready - not connected");
		}
		boolean isReady = getCurrentToken() != null;
		callSafely(TAG, isReady, listener, null);
	}

	@Override
	public String getCurrentToken(RaveConnectPlugin.RaveTokenType type) {
		return getCachedToken(TOKEN_KEY);
	}

	@Override
	public String getDisplayName() {
		return "Phonebook";
	}

	@Override
	public String getKeyName() {
		return "Phonebook";
	}

	@Override
	public boolean getLastKnownReadiness() {
		return getCurrentToken() != null;
	}

	@Override
	public void getNewToken(final RaveCompletionListener listener) {
		// Ask the user for the contacts permission if it isn't granted yet
		if (!RavePermissionManager.checkPermission(context, Manifest.permission.READ_CONTACTS)) {
			RavePermissionManager.requestPermission(MidaLor.getManager().getCurrentActivity(), Manifest.permission.READ_CONTACTS, new RavePermissionManager.PermissionRequestCallback() {

				@Override
				public void onRequestCompleted(String[] permissions, int[] grantResults) {
					// Only the first grant result is checked; an empty result, as when the request
					// is interrupted, counts as a denial and reports RaveCanceledException.
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						cacheToken(TOKEN_KEY, TOKEN);
						callSafely(TAG, listener, null);
					}
					else {
						callSafely(TAG, listener, new RaveCanceledException("Permission denied"));
					}
				}
			});
			// Returning here leaves caching to the callback, so nothing is cached while the
			// request is pending.
			return;
		}
		
		// Permission already held: the token is cached and the listener succeeds at once.
		cacheToken(TOKEN_KEY, TOKEN);
		callSafely(TAG, listener, null);
	}

	@Override
	public void initialize(Context context) {
		super.initialize(context);
		this.context = context;
		// The old flag is keyed by the current user's Rave id; when it is true the token is cached
		// and the whole "contacts_status" file is cleared, so the migration runs once. Nothing
		// happens without a current user.
		if (MidaLor.getCurrentUser() != null) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("contacts_status", Context.MODE_PRIVATE);
			if (sharedPreferences.getBoolean(MidaLor.getCurrentUser().getRaveId(), false)) {
				RaveLog.d(TAG, "Migrating token cache for " + TOKEN_KEY);
				cacheToken(TOKEN_KEY, TOKEN);
				sharedPreferences.edit().clear().apply();
			}
		}
	}

	@Override
	public void logOut() {
		cacheToken(TOKEN_KEY, null);
		super.logOut();
	}

	void postPhoneBookContacts(ArrayList<String> emailsList, final RaveCompletionListener listener) {
		List<String> lists = RaveSettings.getAsList(RaveSettings.Phonebook.ContactSyncLists);
		RaveCoreFollowers followersManager = (RaveCoreFollowers)MidaLor.followersManager;
		followersManager.postPhonebookContactsByEmail(emailsList, lists, new RaveCompletionListener() {

			@Override
			public void onComplete(RaveException exception) {
				// Only a successful post stamps the last-sync date, before the caller is notified.
				if (exception == null) {
					saveLastFriendsSyncDate();
				}
				callSafely(TAG, listener, exception);
			}
		});
	}

	@Override
	public void syncContactLists(RaveCompletionListener listener) {
		// Syncing requires a granted connection, so no query is made without the token.
		if (getCurrentToken() == null) {
			callSafely(TAG, listener, new RaveException("No token available"));
			return;
		}

		AsyncQueryHandler asyncQueryHandler = new AsyncQueryHandler(context.getContentResolver()) {

			@Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
				super.onQueryComplete(token, cookie, cursor);
				ArrayList<String> parsedEmailsList = PhoneBookContactsHelper.parseContactsCursor(cursor);

				// An empty list succeeds without posting and without updating the sync date.
				if (parsedEmailsList.size() > 0) {
					postPhoneBookContacts(parsedEmailsList, listener);
				}
				else {
					callSafely(TAG, listener, null);
				}
			}

		};
		PhoneBookContactsHelper.queryPhoneBookContacts(asyncQueryHandler);
	}

}
