/*
 * Fetches the remote configuration for the installed app version, keeps it in the session mediator
 * and as a serialized object in the cache directory, and may start a skin download.
 * fetchConfigBundleMetadata builds the request from the package versionName and the ApplicationID
 * setting and queues a JSON GET. Its response handler builds a RaveApplicationConfiguration and
 * passes it to saveApplicationConfig. saveApplicationConfig compares the new config with the one
 * from getApplicationConfig, which reads the mediator first and the cache file second. The
 * mediator is the in-memory copy shared by all these methods, so a config read from disk once is
 * not read again.
 */
package co.midalor.sdk.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.internal.RaveApplicationConfiguration.ConfigBundle;
import co.midalor.sdk.internal.core.RaveCoreSupport;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.sdk.internal.net.action.v2.skin.GGSkinDownloader;
import co.midalor.util.logger.RaveLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class RaveConfigManager extends RaveCoreSupport {
	private static final String TAG = RaveConfigManager.class.getSimpleName();

	/**
	 * Name of the file under the cache directory that saveApplicationConfig writes and
	 * getApplicationConfig reads.
	 */
	private static final String APP_CONFIG = "appConfig";

	private RaveSessionMediator mMediator;
	
	public RaveConfigManager(final Context context, final RaveSessionMediator mediator) {
		super(context);
		mMediator = mediator;
	}
	
	/**
	 * Returns true (download needed) when both configs are null or the context is null, when only
	 * the new config exists, or when either bundle's md5 is null or the two differ. With equal md5
	 * values the result comes from checkIfUnzippedSkinExists. The only false case decided here is
	 * a null new config with a non-null old one.
	 */
	private boolean isNeedDownloadSkin(Context context, RaveApplicationConfiguration newConfig, RaveApplicationConfiguration oldConfig) {
		RaveLog.d(TAG, "downloadSkin new:" + newConfig + " old:" + oldConfig);

		if (((newConfig == null) && (oldConfig == null)) || (context == null)) {
			RaveLog.d(TAG, "isNeedDownloadSkin:" + true);
			return true;
		}

		if ((oldConfig == null) && (newConfig != null)) {
			RaveLog.d(TAG, "isNeedDownloadSkin:" + true);
			return true;
		}

		if ((oldConfig != null) && (newConfig != null)) {
			ConfigBundle newBundle = newConfig.getConfigBundle();
			ConfigBundle oldBundle = oldConfig.getConfigBundle();

			if ((oldBundle.getMd5() == null) || (newBundle.getMd5() == null)) {
				RaveLog.d(TAG, "isNeedDownloadSkin:" + true);
				return true;
			} else if (!(oldBundle.getMd5().equals(newBundle.getMd5()))) {
				RaveLog.d(TAG, "isNeedDownloadSkin:" + true);
				return true;
			} else {
				// Equal md5 values, for example "abc" and "abc", still need a download when the
				// unzipped skin directory is missing or empty.
				return checkIfUnzippedSkinExists(context, newBundle);
			}
		} else {
			RaveLog.d(TAG, "isNeedDownloadSkin:" + false);
			return false;
		}
	}

	private boolean saveApplicationConfig(final RaveApplicationConfiguration config) {
		RaveLog.d(TAG, "saveApplicationConfig:" + config);
		Context context = mMediator.getContext();
		// The old config is read before setApplicationConfig runs at the end, so the comparison
		// uses the previous mediator or cached copy and not the new one.
		boolean needDownloadSkin = isNeedDownloadSkin(context, config, getApplicationConfig());
		if (needDownloadSkin) {
			RaveLog.d(TAG, "cache config:" + true);
			// The cache file is rewritten only when a download is needed, so an unchanged bundle
			// leaves the existing file as it is.
			File configFile = new File(context.getCacheDir(), APP_CONFIG);
			if (configFile.exists()) {
				configFile.delete();
			}
			ObjectOutputStream objectOutputStream = null;
			try {
				objectOutputStream = new ObjectOutputStream(new FileOutputStream(configFile));
				objectOutputStream.writeObject(config);
				objectOutputStream.flush();
			} catch (Exception e) {
				RaveLog.e(TAG, null, e);
			} finally {
				try {
					if (objectOutputStream != null) {
						objectOutputStream.close();
					}
				} catch (IOException e) {
					RaveLog.e(TAG, null, e);
				}
			}
		}
		// The in-memory copy is replaced every time, even when the cache file was not rewritten.
		mMediator.setApplicationConfig(config);
		
		// The download starts only when both the comparison and the RaveAutoInstallConfigUpdates
		// setting say so. Otherwise the caller must call startSkinDownloading itself.
		if (needDownloadSkin && (RaveSettings.getAsBoolean("RaveAutoInstallConfigUpdates"))) {
			startSkinDownloading(context,config.getConfigBundle());
		}		
		return needDownloadSkin;
	}

	/**
	 * Returns true when the skin directory path is known and the directory is either absent or
	 * holds no entries, meaning the skin still has to be fetched. A null path gives false.
	 */
	public boolean checkIfUnzippedSkinExists(Context context, ConfigBundle configBundle) {
		String skinDirectoryPath = Constants.getSkinDefaultDirectoryPath(context);
		if (skinDirectoryPath != null) {
			File skinDirectory = new File(skinDirectoryPath);
			if (skinDirectory.exists()) {
				String[] skinContainedFileArr = skinDirectory.list();
				if (skinContainedFileArr.length == 0) {
					RaveLog.d(TAG, "checkIfUnzippedSkinExists:" + true);
					return true;
				}
			} else {
				RaveLog.d(TAG, "checkIfUnzippedSkinExists:" + true);
				return true;
			}
		}
		RaveLog.d(TAG, "checkIfUnzippedSkinExists:" + false);
		return false;
	}
	
	/**
	 * The listener receives a RaveException when the package info lookup, the request or JSON
	 * parsing fails, and null after the config has been saved.
	 */
	public void fetchConfigBundleMetadata(final RaveCompletionListener listener) {
    	String version = null;
    	
    	try {
    		PackageInfo info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
    		version = info.versionName;
    	} catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    		callSafely(TAG, listener, new RaveException("Unable to determine version of application (is android:versionName set in Manifest?)"));
    		return;
    	}
    	
        // A missing versionName is sent as "0".
        if (version == null) {
            version = "0";
        }
 
        // Everything from the first hyphen on is dropped, so "2.3.1-beta" becomes "2.3.1".
        if (version.contains("-")) {
            version = version.substring(0, version.indexOf("-"));
        }
        
        // For version "2.3.1" this gives "/applications/<ApplicationID>/config?app_version=2.3.1".
        String path = "/applications/" +
        		RaveSettings.get(RaveSettings.General.ApplicationID) +
                "/config?app_version=" + version;
        
        RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONGETRequest(
        				path, null, new RaveServerGateway.RaveServerJSONResponseHandler() {
			
			@Override
			public void onResponse(JSONObject response, RaveException error) {
				if (error != null) {
					callSafely(TAG, listener, error);
					return;
				}
				// Both "control" and "config_bundle" must be present. If either is missing a
				// JSONException is thrown, nothing is saved and the listener gets the error.
				try {
					JSONObject control = response.getJSONObject("control");
					JSONObject bundle = response.getJSONObject("config_bundle");
					
					RaveApplicationConfiguration config = new RaveApplicationConfiguration(control, bundle);
					saveApplicationConfig(config);
					callSafely(TAG, listener, null);
				} catch (JSONException e) {
					callSafely(TAG, listener, new RaveException(e));
				}
				
			}
		}); 
        getServerGateway().queueRequest(request);
	}
        
	/**
	 * Returns the mediator's config if it has one. Otherwise it deserializes the cache file. It
	 * returns null when there is no file or reading it fails.
	 */
	public RaveApplicationConfiguration getApplicationConfig() {
		RaveApplicationConfiguration config = mMediator.getApplicationConfig();
		if (config != null) {
			return config;
		}
		
		File configFile = new File(getContext().getCacheDir(), APP_CONFIG);
		if (configFile.exists()) {
			ObjectInputStream objectInputStream = null;
			try {
				objectInputStream = new ObjectInputStream(new FileInputStream(configFile));
				config = (RaveApplicationConfiguration) objectInputStream.readObject();
			} catch (Exception e) {
				RaveLog.e(TAG, null, e);
			} finally {
				try {
					if (objectInputStream != null) {
						objectInputStream.close();
					}
				} catch (IOException e) {
					RaveLog.e(TAG, null, e);
				}
			}
			// Runs even after a failed read, so the mediator can be set to null. A successful read
			// is kept, and later calls skip the disk.
			mMediator.setApplicationConfig(config);
		}
		return config;
	}
	
    /**
     * A null or empty bundle URL does nothing. Otherwise the URL is parsed and handed to a new
     * GGSkinDownloader.
     */
    public void startSkinDownloading(Context context, ConfigBundle configBundle) {
        String source = configBundle.getUrl();
 
        if (TextUtils.isEmpty(source)) {
            return;
        }
        GGSkinDownloader downloader = new GGSkinDownloader();
        downloader.downloadSkin(context, Uri.parse(source));
    }	
}
