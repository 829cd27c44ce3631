package co.midalor.sdk.internal.net.action.v2.skin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.midalor.sdk.service.RaveSkinUnzippingService;
import co.midalor.util.logger.RaveLog;

/**
 * Receives the end of a skin download and starts RaveSkinUnzippingService on the downloaded
 * archive. Downloads that did not come from GGSkinDownloader (such as DownloadManager's) carry no
 * skin path and are ignored.
 */
public class GGSkinDownloadResultBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "GGSkinDownloadResultBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String path = intent.getStringExtra(GGSkinDownloader.SKIN_FILE_PATH_KEY);
		if (!GGSkinDownloader.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction()) || path == null) {
			return;
		}
		Intent service = new Intent(context, RaveSkinUnzippingService.class);
		service.putExtra(GGSkinDownloader.SKIN_FILE_PATH_KEY, path);
		try {
			context.startService(service);
		} catch (RuntimeException e) {
			RaveLog.e(TAG, "Cannot unpack the skin " + path, e);
		}
	}
}
