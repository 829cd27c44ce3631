/*
 * Serves achievement reads from the current user's local cache and sends unlocks to the server.
 * The two getters wrap cached Achievement records in RaveAchievementImpl. unlockAchievement queues
 * a PUT with the gateway's persistent retry policy, then passes the unlock to every connect plugin
 * named in the achievements mirror setting. updateAchievements registers the listener on the me
 * manager before asking it to fetch achievements again.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveAchievement;
import co.midalor.sdk.core.RaveAchievementsManager;
import co.midalor.sdk.internal.dao.Achievement;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.util.logger.RaveLog;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Achievement operations
 * 
 */
public class RaveAchievementsManagerImpl extends RaveCoreSupport implements RaveAchievementsManager {
	/**
	 * The %s takes the achievement key, so key "first_win" gives
	 * "/me/application/achievements/first_win".
	 */
	private static final String PATH_ME_APPLICATION_ACHIEVEMENTS = "/me/application/achievements/%s";
	private static final String TAG = "RaveAchievementsManager";

	public RaveAchievementsManagerImpl(Context context) {
		super(context);
	}

	@Override
	public RaveAchievement getAchievementByKey(String key) {
		assertInitialized();
		Achievement achv = MidaLor.getManager().getMeManager().getCache().loadAchievementByKey(key);
		// An unknown key yields null rather than an exception.
		return achv != null ? new RaveAchievementImpl(achv) : null;
	}

	@Override
	public List<RaveAchievement> getAchievements() {
		assertInitialized();
		List<Achievement> daoAchvs = MidaLor.getManager().getMeManager().getCache().loadAchievements();
		List<RaveAchievement> raveAchvs = new ArrayList<RaveAchievement>();
		for (Achievement achv : daoAchvs) {
			raveAchvs.add(new RaveAchievementImpl(achv));
		}
		return raveAchvs;
	}

	@Override
	public void unlockAchievement(String key, RaveCompletionListener listener) {
		assertInitialized();
		JsonObjectRequest rq = getServerGateway().createJSONPUTRequest( String.format(PATH_ME_APPLICATION_ACHIEVEMENTS, key), null, 
			new RaveServerGateway.RaveServerJSONResponseHandler() {
				@Override
				public void onResponse(JSONObject response, RaveException error) {
					callSafely(TAG, listener, error);
				}
		});
		rq.setRetryPolicy( RaveServerGateway.getPersistentRetryPolicy() );
		MidaLor.getManager().getServerGateway().queueRequest(rq);
		//send out achievement mirrors per project configuration
		List<String> mirrors = RaveSettings.getAsList( RaveSettings.DataMirror.Achievements);
		// With no mirror setting the list is null and only the server unlock is sent.
		if ( mirrors != null ) {
			for (String providerKey : mirrors) {
				RaveConnectPlugin cp = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin( providerKey );
				// A missing plugin is logged and skipped, so the remaining mirrors still get the
				// unlock. Mirrors get a null listener, so their results never reach the caller's
				// listener.
				if ( cp == null ) {
					RaveLog.e(TAG, "Listed mirror plugin for achievements is not found [" + providerKey + "]");
				} else {
					cp.mirrorUnlockAchievement(key, null);
				}
			}
		}

	}

	@Override
	public void updateAchievements(RaveCompletionListener listener) {
		assertInitialized();
		// The callback is set before the fetch starts, so it is in place when that fetch reports
		// back.
		MidaLor.getManager().getMeManager().setOperationCallback(createCompletionCallback(TAG, listener));
		MidaLor.getManager().getMeManager().getAchievements();
	}

}
