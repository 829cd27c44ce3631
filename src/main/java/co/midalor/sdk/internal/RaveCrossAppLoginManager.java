/*
 * Shares a login identity between apps through CALBroadcastSupport. save writes a CALData record
 * for the current user, and update reads the shared record and reports, as needsNewSID, whether
 * the current session should switch to the shared UUID. Every public read and write is gated by
 * the AutoCrossAppLogin setting; only clearCALData is not. The CALMode setting changes the rules:
 * outside "default" mode save always writes, and in "subscription" mode a differing shared UUID
 * always calls for a switch.
 */
package co.midalor.sdk.internal;

import android.content.Context;
import android.text.TextUtils;

import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.core.RaveUser.RaveUserState;
import co.midalor.sdk.internal.cal.CALBroadcastSupport;
import co.midalor.util.logger.RaveLog;

import java.util.regex.Pattern;

public class RaveCrossAppLoginManager {
    private static final String TAG = "RaveCrossAppLoginManager";
    private CALBroadcastSupport calSupport;

    /**
     * Shared identity record. Fields start as empty strings and anonymous, so a fresh instance has
     * an empty uuid.
     */
    public static class CALData {
        public String server = "";
        public String username = "";
        public String uuid = "";
        public String displayName = "";
        public boolean isAnonymous = true;
        public long lastModified = 0;
        public String app = "";
        
        @Override
        public boolean equals(final Object that) {
        	if (that == this) {
        		return true;
        	}
        	if (that == null) {
        		return false;
        	}
        	if (!(that instanceof CALData)) {
        		return false;
        	}
        	CALData other = (CALData) that;
        	
        	// Compares every field except lastModified. A null field on this side is treated as
        	// matching any value on the other side.
        	return ((server != null) ? ((server.equals(other.server))) : true) &&
        			((username != null) ? ((username.equals(other.username))) : true) &&
        			((displayName != null) ? ((displayName.equals(other.displayName))) : true) &&
        			((uuid != null) ? ((uuid.equals(other.uuid))) : true) &&
        			(isAnonymous == other.isAnonymous) &&
        			((app != null) ? ((app.equals(other.app))) : true);
        }
        
        @Override
        public int hashCode() {
        	// Uses the same fields as equals minus lastModified. Every string field is
        	// dereferenced, so none may be null when hashing.
        	int result = 1;
        	result = 31 * result + server.hashCode();
        	result = 31 * result + username.hashCode();
        	result = 31 * result + displayName.hashCode();
        	result = 31 * result + uuid.hashCode();
        	result = 31 * result + (isAnonymous ? 1 : 0);
        	result = 31 * result + app.hashCode();
        	return result;
        }
        
        @Override
        public String toString() {
            return String.format(
                    "{uuid:%s, username:%s, displayName:%s, anon:%b, server:%s, mod:%d, app:%s",
                    uuid, username, displayName, isAnonymous, server, lastModified, app);
        }
    }

    public static class CALResult extends CALData {
        /**
         * Set by toResult when the caller should switch its session to the uuid carried in this
         * result.
         */
        public boolean needsNewSID;
        public boolean noPermission;
    }

    public RaveCrossAppLoginManager(Context context) {
        calSupport = new CALBroadcastSupport(context);
    }

    /**
     * Reads the existing shared record first, using update with isStartup false. In "default" mode
     * the record is written only for an authenticated user, over an anonymous record, or when no
     * valid record exists, so an anonymous user never overwrites an authenticated shared identity.
     * In any other mode it always writes.
     */
    private void actuallySave(Context context, String username, String displayName, String uuid, RaveUserState state) {
        CALResult result = update(uuid, state, false);
        boolean hasSavedData = !TextUtils.isEmpty(result.uuid);
        String mode = RaveSettings.get(RaveSettings.General.CALMode);

        boolean shouldSave = (state == RaveUserState.AUTHENTICATED || result.isAnonymous || !hasSavedData)
                || mode.equals("default") == false;

        if (!shouldSave)
            return;

        CALData data = new CALData();
        data.server = RaveSettings.get(RaveSettings.General.ServerURL);
        data.username = username;
        data.displayName = displayName;
        data.uuid = uuid;
        // Only the ANONYMOUS state is stored as anonymous. Any other state, authenticated or not,
        // is stored as non-anonymous.
        data.isAnonymous = state == RaveUserState.ANONYMOUS;
        data.lastModified = System.currentTimeMillis();
        data.app = context.getApplicationContext().getPackageName();
        calSupport.writeCALData(data);
    }
    
    /**
     * True in "subscription" mode regardless of state, or when the current user is not
     * authenticated and the shared record is not anonymous.
     */
    private boolean hasBetterState(RaveUserState currentState, boolean savedIsAnonymous) {
	    return ((RaveSettings.get(RaveSettings.General.CALMode).equals("subscription")) || ((currentState != RaveUserState.AUTHENTICATED) && !savedIsAnonymous));
    }
    
    // The saved timestamp counts as newer unless it is more than the epsilon older than the current one.
    public static boolean isNewerWithEpsilon(long savedTimestamp, long currentTimestamp) {
    	final int epsilon = 2000;
    	long end = currentTimestamp;
    	// With current 10000 and the fixed 2000 window, start is 8000. A saved 8000 counts as
    	// newer, and a saved 7999 does not.
    	long start = end - epsilon;
    	return start <= savedTimestamp;
    }
    
    // True for a new anonymous session when the saved data is also anonymous but has a different UUID
    private boolean shouldCALDeferred(RaveUserState currentState, boolean savedIsAnonymous, String currentUUID, String savedUUID, boolean isNew) {
    	// Also requires isNew and the MergeAnonOnDeferredCAL setting. When called from toResult,
    	// currentUUID is non-empty here, because the empty case is handled by an earlier branch.
    	return (isNew && RaveSettings.getAsBoolean(RaveSettings.Android.MergeAnonOnDeferredCAL) && (currentState == RaveUserState.ANONYMOUS) && savedIsAnonymous && !currentUUID.equals(savedUUID));
    }
    
    /**
     * Copies only the username, display name, uuid and anonymous flag; server, app and
     * lastModified keep their defaults. Branches are checked in order: no current uuid means
     * switch, the same uuid means no switch, and otherwise the state rules decide.
     */
    private CALResult toResult(String currentUUID, RaveUserState currentState, CALData data, boolean isNew) {
        CALResult result = new CALResult();
        result.username = data.username;
        result.displayName = data.displayName;
        result.uuid = data.uuid;
        result.isAnonymous = data.isAnonymous;

        boolean needsNewSID = false;
        
        // For example, an empty current uuid with a shared uuid of 32 characters sets needsNewSID
        // to true.
        if (TextUtils.isEmpty(currentUUID) && TextUtils.isEmpty(data.uuid) == false) {
            needsNewSID = true;
            RaveLog.d(TAG, "Cross app login enabled - shared uuid is " + data.uuid);
        } else if (currentUUID != null && currentUUID.equals(data.uuid)) {
            needsNewSID = false;
        } else if (hasBetterState(currentState, data.isAnonymous) || shouldCALDeferred(currentState, data.isAnonymous, currentUUID, data.uuid, isNew)) {
            needsNewSID = true;
            RaveLog.d(TAG, "Cross app login enabled - shared uuid is " + data.uuid);
        }
        result.needsNewSID = needsNewSID;
        return result;
    }

    public void clearCALData() {
        calSupport.clearCALData();
    }

    /**
     * Unlike clearCALData, logging out is passed on only while AutoCrossAppLogin is enabled.
     */
    public void logOut() {
        if (RaveSettings.getAsBoolean(RaveSettings.General.AutoCrossAppLogin)) {
            calSupport.logOut();
        }
    }

    public void save(Context context, String username,
            String displayName, String uuid, RaveUserState state) {
        if (RaveSettings.getAsBoolean(RaveSettings.General.AutoCrossAppLogin)) {
            actuallySave(context, username, displayName, uuid, state);
        }
    }

    public void setContext(Context context) {
        calSupport.setContext(context);
    }

    /**
     * Returns a default result (empty uuid, anonymous, needsNewSID false) when the feature is off,
     * no record exists, its uuid is empty or it fails the format check. isStartup is passed on as
     * the isNew flag used by the deferred rule.
     */
    public CALResult update(String currentUUID, RaveUserState currentState, boolean isStartup) {
        CALResult result = new CALResult();

        if (RaveSettings.getAsBoolean(RaveSettings.General.AutoCrossAppLogin)) {
            CALData data = calSupport.readCALData();
            if (data != null && !TextUtils.isEmpty(data.uuid)) {
                // Exactly 32 ASCII letters or digits, so a 36-character hyphenated UUID is
                // rejected.
                final String guidPattern = "[0-9a-zA-Z]{32}";
                if (!Pattern.matches(guidPattern, data.uuid)) {

                    RaveLog.e(TAG, "Ignoring Invalid CAL UUID:" + data.uuid);

                } else {
                    RaveLog.d(TAG, "Using CAL data");
                    result = toResult(currentUUID, currentState, data, isStartup);
                }
            }
        }

        return result;
    }
}
