/*
 * Forwards a skin zip to an unzipper and stops itself when the unzip finishes. onStartCommand
 * reads the zip location from the intent extra and resolves it to a file path, from a content
 * provider's DATA column or straight from the URI path. unzipFile then empties the default skin
 * directory and hands the zip to an UnzippingAsyncTask. When that task reports completion,
 * MyOnUnzipListener stops the service for that start request and resets the cached resources in
 * RaveAssetsContext.
 */
package co.midalor.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;

import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.internal.Constants;
import co.midalor.sdk.internal.net.action.v2.skin.GGSkinDownloader;
import co.midalor.sdk.internal.net.action.v2.skin.UnzippingAsyncTask;

import java.io.File;

public class RaveSkinUnzippingService extends Service {

    /**
     * Deletes each file, emptying directories first, since File.delete cannot remove a directory
     * that still has contents; a null list, as listFiles gives for a missing directory, is
     * ignored.
     */
    private static void deleteFiles(File[] list) {
        if (list == null) {
            return;
        }
        for (File item : list) {
            if (item.isDirectory()) {
                deleteFiles(item.listFiles());
            }
            item.delete();
        }
    }

    /**
     * Return values of both mkdir calls are ignored; if the directory cannot be made, its
     * listFiles yields null and deleteFiles then does nothing.
     */
    private File getDefaultTargetDirectory() {

        File directory = new File(Constants.getSkinDefaultDirectoryPath(this));
        directory.mkdirs();
        directory.mkdir();
        return directory;
    }

    private void unzipFile(File zipFile, int startId) {
        File targetDir = getDefaultTargetDirectory();
        // Clears the previous skin before unpacking so that files from an older zip do not remain
        // next to the new ones.
        deleteFiles(targetDir.listFiles());

        UnzippingAsyncTask task = new UnzippingAsyncTask(this, targetDir);
        // The listener carries startId so that finishing this unzip stops only this start request;
        // stopSelf(startId) leaves the service running if a newer start has since arrived.
        task.setOnUnzipFinishListener(new MyOnUnzipListener(this, startId));
        task.execute(zipFile);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart after the process was killed brings no intent, so there is nothing to unzip.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        Bundle data = intent.getExtras();
        String urlString = data.getString(GGSkinDownloader.SKIN_FILE_PATH_KEY);
        Uri zipFileUri = Uri.parse(urlString);

        String filePath = null;
        // A content URI is resolved to a file path through its DATA column; no cursor, row or
        // column leaves no path. Any other scheme uses the URI path directly.
        if ("content".equals(zipFileUri.getScheme())) {
            String[] fileColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = this.getBaseContext().getContentResolver().query(zipFileUri, fileColumn, null, null, null);
            if (cursor != null) {
                int column = cursor.getColumnIndex(fileColumn[0]);
                if (cursor.moveToFirst() && column != -1) {
                    filePath = cursor.getString(column);
                }
                cursor.close();
            }
        } else {
            filePath = new File(zipFileUri.getPath()).getAbsolutePath();
        }

        File zipFile;
        if (!TextUtils.isEmpty(filePath) && (zipFile = new File(filePath)).exists()) {
            // stopSelf is deferred to the unzip listener here, so the service stays alive while
            // unzipping.
            unzipFile(zipFile, startId);
        } else {
            stopSelf(startId);
        }


        // The default Service result asks the system to restart the service after it is killed,
        // which is why a null intent is handled above.
        return super.onStartCommand(intent, flags, startId);
    }

    private class MyOnUnzipListener implements UnzippingAsyncTask.OnUnzipFinishListener {

        private RaveSkinUnzippingService service;
        private int startId;

        public MyOnUnzipListener(RaveSkinUnzippingService service, int startId) {
            this.service = service;
            this.startId = startId;
        }

        @Override
        public void onUnzipFinish(File[] files) {
            // The resource cache is reset even when no service is held.
            if (service != null) {
                service.stopSelf(startId);
            }

            RaveAssetsContext.getInstance().resetCachedResources();
        }
    }
}
