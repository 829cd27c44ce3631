package co.midalor.sdk.internal.cal;

import android.content.Context;

import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.internal.RaveCrossAppLoginManager.CALData;
import co.midalor.util.logger.RaveLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * Implements the CAL functionality using a properties file in the app's private storage
 * 
 */
public class CALV30Support {

	//*******************************************************************************************************************
	//** Shared File Support, V3.0 legacy
	//*******************************************************************************************************************
	private static final String TAG = "CALV30Support";

	private static final String DIRNAME_30 = ".midalor";
	private static final String FILENAME_30_CAL = "sdk.shared_cal_data.v3";

	private static final String CAL_ENTRY_PREFIX = "entry.";
	private static final String CAL_KEY_30_SERVER = "v3_server";
	private static final String CAL_KEY_30_USERNAME = "v3_username";
	private static final String CAL_KEY_30_UUID = "v3_user_uuid";
	private static final String CAL_KEY_30_IS_ANONYMOUS = "v3_is_anonymous";
	private static final String CAL_KEY_30_LAST_MODIFIED = "v3_last_modified";
	public static class MyCALData extends CALData {
		public int entryIdx;
	}
	
	private Context context;

	public CALV30Support(Context context) {
		this.context = context;
	}
	
	/**
	 * Get the CAL entry for a specific server in the properties file
	 * 
	 * @param server
	 * @return the entry, or null if none matches
	 */
	private MyCALData getEntryForServer(String server) {
		Properties props = readRawProperties();
		if (props != null) {
			int entryIdx = 0;
			while (true) {
				String key = CAL_ENTRY_PREFIX + entryIdx + ".";
				String rawServer = props.getProperty(key + CAL_KEY_30_SERVER);
				if (rawServer == null) {
					return null;
				} else if (rawServer.equalsIgnoreCase(server)) {
					MyCALData data = new MyCALData();
					data.server = rawServer;
					data.entryIdx = entryIdx;
					data.uuid = props.getProperty(key + CAL_KEY_30_UUID);
					data.username = props.getProperty(key + CAL_KEY_30_USERNAME);
					data.isAnonymous = Boolean.valueOf(props.getProperty(key + CAL_KEY_30_IS_ANONYMOUS, "false")).booleanValue();
					data.lastModified = Long.valueOf(props.getProperty(key + CAL_KEY_30_LAST_MODIFIED, "0")).longValue();
					return data;
				}
				entryIdx++;
			}
		}
		return null;
	}	
	
	/**
	 * Read the properties file into a Properties object
	 * 
	 * @return the properties, or null if the file can't be read
	 */
	private Properties readRawProperties() {
		File f = new File(context.getFilesDir() + "/" + DIRNAME_30 + "/" + FILENAME_30_CAL);
		if (f.exists() && f.canRead()) {
			try (FileInputStream is = new FileInputStream(f)) {
				Properties props = new Properties();
				props.load(is);
				return props;
			} catch (Exception ex) {
				RaveLog.e(TAG, "Error reading cross app login data", ex);
			}
		}
		return null;
	}
	
	/**
	 * Write a properties object to a CAL file (as determined by the caller)
	 * 
	 * @param f
	 * @param props
	 */
	private void writeRawProperties(File f, Properties props) {
		try (FileOutputStream os = new FileOutputStream(f)) {
			String comment = "Rave Social 3.11.3";
			props.store(os, comment);
		} catch (Exception ex) {
			RaveLog.e(TAG, "Error saving cross app login data", ex);
		}
	}

	/**
	 * Erase the CAL data from storage
	 */
	public void clearCALData() {
		File f = new File(context.getFilesDir() + "/" + DIRNAME_30 + "/" + FILENAME_30_CAL);
		if (f.exists() && f.canWrite()) {
			f.delete();
		}
	}

	public long getLastModifiedTimestamp() {
		MyCALData myData = readCALData();
		return myData != null ? myData.lastModified : 0;
	}
	
	public void logOut() {
		RaveSettings.getAsBoolean(RaveSettings.General.AutoCrossAppLogin);
	}

	/**
	 * Get the CAL stored data
	 * 
	 * @return the entry for the configured server, or null
	 */
	public MyCALData readCALData() {
		String server = RaveSettings.get(RaveSettings.General.ServerURL);
		return getEntryForServer(server);
	}
	
	public void setContext(Context context) {
		this.context = context; //no receiver registry for V3.0, this is stateless
	}

	/**
	 * Record new authentication results for the configured server in the properties file.
	 * 
	 * @param data
	 */
	public void writeCALData(final CALData data) {
		File dirRoot = new File( context.getFilesDir() + "/" + DIRNAME_30 );
		if (!dirRoot.exists()) {
			if (!dirRoot.mkdirs()) {
				RaveLog.e(TAG, "Unable to create shared data dir " + dirRoot.getPath() + "!");
				return;
			}
		} 
	
		File fileCAL = new File( dirRoot, FILENAME_30_CAL );
		if (!dirRoot.canWrite()) {
			RaveLog.e(TAG, "Unable to write to " + fileCAL.getPath());
			return;
		}
	
		String server = RaveSettings.get(RaveSettings.General.ServerURL);
		Properties props = readRawProperties();
		int entryIdx = 0;
		
		if (props == null) {
			props = new Properties();
		} else {
			MyCALData entry = getEntryForServer(server);		
			if (entry == null) {
				while (props.getProperty(CAL_ENTRY_PREFIX + entryIdx + "." + CAL_KEY_30_SERVER) != null) {
					entryIdx++;
				}
			} else {
				entryIdx = entry.entryIdx;
			}
		}
		
		String key = CAL_ENTRY_PREFIX + entryIdx + ".";
		props.put(key + CAL_KEY_30_SERVER, server);
		if (data.uuid != null) {
			props.put(key + CAL_KEY_30_UUID, data.uuid);
		}
		if (data.username != null) {
			props.put(key + CAL_KEY_30_USERNAME, data.username);
		}
		props.put(key + CAL_KEY_30_IS_ANONYMOUS, Boolean.toString(data.isAnonymous));
		props.put(key + CAL_KEY_30_LAST_MODIFIED, Long.toString(System.currentTimeMillis()));
		writeRawProperties(fileCAL, props);
	}

}
