package co.midalor.sdk.internal.cache;

import android.content.Context;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.RaveAccessTokenManager;
import co.midalor.sdk.internal.RaveMeManager;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;
import co.midalor.sdk.internal.core.auth.RaveMetaUser;
import co.midalor.sdk.internal.dao.DaoSession;

/**
 * Controls the cache retention/loss/store events
 * 
 */
public class RaveCachePolicy {
	/** Logging tag */
	public static String		TAG	= "RaveCachePolicy";

	/** App context */
	private Context		context;

	/**
	 * Create the cache policy object 
	 * 
	 * @param context App context
	 */
	public RaveCachePolicy(Context context) {
		this.context = context;
	}
	
	/**
	 * Login hook; nothing to do
	 */
	public void onLogin() {
	}
	
	/**
	 * Logout hook: clears the user cache, access tokens, app data keys and the friend/follower tables
	 */
	public void onLogout() {
		MidaLor.getManager().getMeManager().getCache().clear();
		RaveAccessTokenManager.clearCache(context);
		MidaLor.appDataKeysManager.clearCache();
		DaoSession daoSession = MidaLor.getManager().getMediator().getDaoSession();
		daoSession.getFriendDao().deleteAll();
		daoSession.getFollowerDao().deleteAll();
	}

	/**
	 * Init hook; nothing to do
	 */
	public void onRaveInit() {
	}

	/**
	 * Evict cache entries that may reference a previous user.
	 * 
	 */
	public void resetForNewUser() {
		RaveMeManager meManager = MidaLor.getManager().getMeManager();
		RaveMetaUser metaUser = ((RaveCoreAuthentication) MidaLor.authenticationManager).getMetaUser();
		
        meManager.getCache().clearExcept(metaUser.getRaveId()); //clear all but the current user's UUID
        RaveAccessTokenManager.clearCache(context);
	}

}
