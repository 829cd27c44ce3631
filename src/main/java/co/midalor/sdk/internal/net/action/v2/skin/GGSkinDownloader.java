package co.midalor.sdk.internal.net.action.v2.skin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import co.midalor.sdk.internal.util.StreamUtils;
import co.midalor.util.logger.RaveLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a skin archive into the app's cache directory and, once it is complete, broadcasts
 * ACTION_DOWNLOAD_COMPLETE with the file path under SKIN_FILE_PATH_KEY.
 */
public class GGSkinDownloader {

	private static final String TAG = "GGSkinDownloader";

	/** Broadcast sent when a skin archive has been downloaded. */
	public static final String ACTION_DOWNLOAD_COMPLETE = "co.midalor.sdk.net.action.DOWNLOAD_COMPLETE";
	/** Extra of the broadcast (and of RaveSkinUnzippingService) holding the archive's path. */
	public static final String SKIN_FILE_PATH_KEY = "gg_skin_file_path_bundle_key";

	private static final String SKIN_FILE_NAME = "gg_skin.zip";
	private static final int TIMEOUT_MS = 30000;

	/**
	 * Starts the download off the main thread. A failed download is logged and nothing is sent.
	 */
	public void downloadSkin(Context context, final Uri uri) {
		final Context appContext = context.getApplicationContext();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				File target = new File(appContext.getCacheDir(), SKIN_FILE_NAME);
				try {
					download(uri, target);
				} catch (IOException e) {
					RaveLog.e(TAG, "Skin download from " + uri + " failed", e);
					return;
				}
				Intent intent = new Intent(ACTION_DOWNLOAD_COMPLETE);
				intent.setPackage(appContext.getPackageName());
				intent.putExtra(SKIN_FILE_PATH_KEY, target.getAbsolutePath());
				appContext.sendBroadcast(intent);
			}
		}, TAG);
		thread.start();
	}

	/**
	 * Writes to a temporary file first so a broken download never replaces the target.
	 */
	private static void download(Uri uri, File target) throws IOException {
		File partial = new File(target.getPath() + ".part");
		HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			int status = connection.getResponseCode();
			if (status < 200 || status >= 300) {
				throw new IOException("HTTP " + status);
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(partial);
			try {
				StreamUtils.copy(in, out);
			} finally {
				out.close();
				in.close();
			}
		} finally {
			connection.disconnect();
		}
		if (!partial.renameTo(target)) {
			partial.delete();
			throw new IOException("Cannot write " + target);
		}
	}
}
