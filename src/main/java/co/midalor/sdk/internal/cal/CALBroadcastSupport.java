package co.midalor.sdk.internal.cal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import co.midalor.sdk.internal.RaveCrossAppLoginManager.CALData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the CAL functionality using a Broadcast Intent
 * 
 */
public class CALBroadcastSupport {
	private static final String CAL_BROADCAST = "co.midalor.sdk.cal.BROADCAST";
	// Signature-level permission the manifest declares: only apps signed with the same key send or
	// receive the CAL broadcast.
	private static final String CAL_PERMISSION = "co.midalor.sdk.permission.CROSS_APP_LOGIN";

	private static final String CAL_FILE_PREFIX = "co.midalor.sdk.cal";

	private static final String CAL_SERVER = "server";
	private static final String CAL_USERNAME = "username";
	private static final String CAL_DISPLAYNAME = "displayname";
	private static final String CAL_UUID = "uuid";
	private static final String CAL_IS_ANONYMOUS = "is_anonymous";
	private static final String CAL_LAST_MODIFIED = "last_modified";
	private static final String CAL_APP = "app";
	
	private static final String CAL_DATA = "data"; //JSON data from CALData

	private static List<String> already = new ArrayList<String>();

	private Context context;

	/**
	 * This implements the RX function of CAL. When another app of the same signer on this device shares
	 * its credentials via CAL, the data is broadcast under CAL_PERMISSION. The received data is stored locally.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;
			CALData data = null;
			String calData = intent.getStringExtra( CAL_DATA );
			if (calData != null) try {
				data = new CALData();
				JSONObject jo = new JSONObject(calData);
				data.server = jo.optString( CAL_SERVER );
				data.uuid = jo.optString( CAL_UUID );
				data.username = jo.optString( CAL_USERNAME );
				data.displayName = jo.optString( CAL_DISPLAYNAME );
				data.isAnonymous = jo.optBoolean( CAL_IS_ANONYMOUS );
				data.lastModified = jo.optLong( CAL_LAST_MODIFIED );
				data.app = jo.optString( CAL_APP );
			} catch (JSONException eat) {}
			writeCALData(data);
		}
	};

	public CALBroadcastSupport(Context context) {
		setContext(context);
	}

	/**
	 * Send a broadcast with the CAL data as JSON, delivered only to apps holding CAL_PERMISSION.
	 */
	static void broadcastCALData(Context context, CALData data) {
		Intent intent = new Intent();
		intent.setAction( CAL_BROADCAST );
		if (data != null) {
			JSONObject jo = new JSONObject();
			try {
				jo.putOpt(CAL_SERVER, data.server);
				jo.putOpt(CAL_UUID, data.uuid);
				jo.putOpt(CAL_USERNAME, data.username);
				jo.putOpt(CAL_DISPLAYNAME, data.displayName);
				jo.putOpt(CAL_IS_ANONYMOUS, data.isAnonymous);
				jo.putOpt(CAL_LAST_MODIFIED, data.lastModified);
				jo.putOpt(CAL_APP, data.app);
			} catch( JSONException eat ) {}
			intent.putExtra( CAL_DATA, jo.toString() );
		}
		context.sendBroadcast(intent, CAL_PERMISSION);
	}

	/**
	 * Read the CAL data from the shared preferences
	 */
	static CALData readCALData(Context context) {
		SharedPreferences sp = context.getSharedPreferences(CAL_FILE_PREFIX, 0);
		CALData data = new CALData();
		data.server = sp.getString(CAL_SERVER, data.server);
		data.username = sp.getString(CAL_USERNAME, data.username);
		data.displayName = sp.getString(CAL_DISPLAYNAME, data.displayName);
		data.uuid = sp.getString(CAL_UUID, data.uuid);
		data.isAnonymous = sp.getBoolean(CAL_IS_ANONYMOUS, data.isAnonymous);
		data.lastModified = sp.getLong(CAL_LAST_MODIFIED, data.lastModified);
		data.app = sp.getString(CAL_APP, data.app);
		return data;
	}
	
	/**
	 * Store the CAL data in the shared preferences; null clears them
	 */
	private static void writeCALData(Context context, CALData data) {
		if (data == null) {
			SharedPreferences sp = context.getSharedPreferences(CAL_FILE_PREFIX, 0);
			sp.edit().clear().apply();
		} else {
			SharedPreferences.Editor editor = context.getSharedPreferences(CAL_FILE_PREFIX, 0).edit();
			editor.putString(CAL_SERVER, data.server);
			editor.putString(CAL_USERNAME, data.username);
			editor.putString(CAL_DISPLAYNAME, data.displayName);
			editor.putString(CAL_UUID, data.uuid);
			editor.putBoolean( CAL_IS_ANONYMOUS, data.isAnonymous);
			editor.putLong(CAL_LAST_MODIFIED, data.lastModified);
			editor.putString(CAL_APP, data.app);
			editor.apply();
		}
	}
	
	/**
	 * Erase the CAL data from storage
	 */
	public void clearCALData() {
		writeCALData(context, null);
	}

	public void logOut() {
	}

	/**
	 * Get the CAL stored data
	 */
	public CALData readCALData() {
		return readCALData(context);
	}
	
	/**
	 * Replace the context, moving the receiver registration to the new one.
	 */
	public void setContext(Context context) {
		if (this.context != null && receiver != null) {
			this.context.unregisterReceiver(receiver);
		}
		this.context = context;
		if (this.context != null) {
			if (receiver != null) { // update the 'already' list with current credentials
				CALData me = readCALData();
				already.add(me.uuid);
				IntentFilter filter = new IntentFilter();
				filter.addAction(CAL_BROADCAST);
				// Exported: the CAL data comes from the publisher's other apps, which must hold
				// CAL_PERMISSION. A flag is required from API 33 for a receiver not limited to
				// system broadcasts.
				Intent stickyIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
						? context.registerReceiver(receiver, filter, CAL_PERMISSION, null, Context.RECEIVER_EXPORTED)
						: context.registerReceiver(receiver, filter, CAL_PERMISSION, null);
				if (stickyIntent != null) {
					receiver.onReceive(context, stickyIntent);
				}
			}
		}
	}

	/**
	 * Record new authentication results and broadcast them.
	 */
	public void writeCALData(final CALData data) {
		if (data != null && data.equals(readCALData())) {
			return; // don't write identical data
		}
		writeCALData(context, data);
		if ( data != null ) { //a logout is not broadcast
			broadcastCALData(context, data);
		}
	}
}
