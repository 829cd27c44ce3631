/*
 * Background task that extracts each given zip archive into one target directory. An archive that
 * extracts fully is deleted when removal is enabled, and the others are collected. Each entry is
 * checked to resolve inside the target directory before it becomes a directory or an overwritten
 * file. The list of failed archives goes to the optional listener on the main thread.
 */
package co.midalor.sdk.internal.net.action.v2.skin;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import co.midalor.util.logger.RaveLog;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzippingAsyncTask extends AsyncTask<File, Void, File[]> {

	private static final boolean DEBUG_LOG = false;
	private static final String TAG = "UnzippingAsyncTask";
	/**
	 * Size in bytes of both the copy buffer and the output stream's buffer.
	 */
	private static final int bufSize = 1024;
	private File targetDirectory;
	private boolean removeAfterUnzip = true;
	private Context context;
	private OnUnzipFinishListener onUnzipFinishListener;
	
	public UnzippingAsyncTask(Context context, File directory){
		super();
		this.targetDirectory = directory;
		this.context = context;
	}
	
	private void closeStream(Closeable stream) {
		try {
			if (stream == null) {
				return;
			}
			stream.close();
		} catch (IOException e) {
			RaveLog.e(TAG, e.getMessage(), e);
		}
	}

	private void copyStream(ZipInputStream input, BufferedOutputStream output) throws IOException {
		byte[] data = new byte[bufSize];
		int count = -1;
		while ((count = input.read(data)) != -1) {
			output.write(data, 0, count);
		}
	}

	private void createNewDir(String entryName) {
		File createdDir = new File(createNewFileName(entryName));
		if (!createdDir.isDirectory()) {
			if (!createdDir.mkdirs()) {
                RaveLog.e(TAG, "Failed to create directory " + createdDir.getAbsolutePath());
                return;
            }
		}
	}

	private String createNewFileName(String entryName) {
		// Joins the target directory's absolute path and the entry name into one path.
		return Uri.parse(targetDirectory.getAbsolutePath()).buildUpon()
				.appendPath(entryName).build().getPath();
	}

	private void ensureInsideTargetDirectory(String entryName) throws IOException {
		// Canonical paths resolve '..' segments and symbolic links first; adding a separator to
		// the prefix keeps a sibling such as /target-other from passing as inside /target.
		String targetPath = targetDirectory.getCanonicalPath();
		String entryPath = new File(createNewFileName(entryName)).getCanonicalPath();
		String prefix = targetPath.endsWith(File.separator) ? targetPath : targetPath + File.separator;
		if (!entryPath.equals(targetPath) && !entryPath.startsWith(prefix)) {
			throw new IOException("Zip entry is outside of the target directory: " + entryName);
		}
	}

	private void processZipEntry(ZipInputStream zis, ZipEntry ze)
			throws FileNotFoundException, IOException {
		ensureInsideTargetDirectory(ze.getName());
		if (ze.isDirectory()) {
			createNewDir(ze.getName());
		} else {
			String newFile = createNewFileName(ze.getName());
			// An existing file is deleted first, so each extracted entry replaces any earlier file
			// of that name.
			removeFileIfExists(newFile);
			// A zip need not list the directories of its files as entries of their own.
			new File(newFile).getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(newFile);
			BufferedOutputStream bos = null;
			try {
				bos = new BufferedOutputStream(fos, bufSize);
				copyStream(zis, bos);
				// closeEntry runs after the full copy so that getNextEntry moves on to the
				// following entry; bos is closed here on success and through closeStream only on
				// failure.
				zis.closeEntry();
				bos.flush();
				bos.close();
			} catch (IOException e) {
				closeStream(bos);
				throw e;
			}
		}
	}

	private void removeFileIfExists(String fileName) {
		File file = new File(fileName);
		if (file.exists()) {
			file.delete();
		}
	}

	private void tryDeleteFile(File file) {
		if (file == null) {
			return;
		}
		if (removeAfterUnzip) {
			file.delete();
		}
	}

	/**
	 * Unzips the file into the target directory.
	 * 
	 * @param zipFile
	 *            input zipFile
	 * @return true if every entry was extracted, false on an I/O error
	 */
	private boolean unzipFile(File zipFile) {
		ZipEntry ze = null;		
		ZipInputStream zis = null;
		try {
			FileInputStream fis = new FileInputStream(zipFile);
			zis = new ZipInputStream(fis);
			// Returns true only when every entry is processed; the first IOException stops
			// extraction and leaves earlier entries on disk.
			while ((ze= zis.getNextEntry()) != null) {
				processZipEntry(zis, ze);
			}
			return true;
		} catch (FileNotFoundException e) {
			RaveLog.e(TAG, e.getMessage(), e);
		} catch (IOException e) {
			RaveLog.e(TAG, e.getMessage(), e);
		} finally {
			// Closing the ZipInputStream also closes the FileInputStream beneath it.
			closeStream(zis);
		}
		return false;
	}

	@Override
	protected File[] doInBackground(File... zipFiles) {
		ArrayList<File> failedFiles = new ArrayList<File>();
		for(File zipFile:zipFiles){
			// A failed archive stays on disk and is returned; a successful one is deleted only
			// when removeAfterUnzip is true, which is the default.
			if(unzipFile(zipFile)){
				tryDeleteFile(zipFile);
			}
			else{
				failedFiles.add(zipFile);
			}
		}
		return failedFiles.toArray(new File[failedFiles.size()]);
	}

	public void setRemoveAfterUnzip(boolean removeAfterUnzip) {
		this.removeAfterUnzip = removeAfterUnzip;
	}

	public interface OnUnzipFinishListener{
		public void onUnzipFinish(File[] failedFiles);
	}
	@Override
	protected void onPostExecute(File[] result) {
		// Runs on the main thread; with no listener set, the failed list is dropped.
		super.onPostExecute(result);
		if (onUnzipFinishListener != null){
			onUnzipFinishListener.onUnzipFinish(result);
		}
	}
	
	public void setOnUnzipFinishListener(
			OnUnzipFinishListener onUnzipFinishListener) {
		this.onUnzipFinishListener = onUnzipFinishListener;
	}
}
