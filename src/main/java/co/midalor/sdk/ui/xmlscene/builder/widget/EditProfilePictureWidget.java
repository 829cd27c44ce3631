package co.midalor.sdk.ui.xmlscene.builder.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.MidaLor;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EditProfilePictureWidget extends AbsPWidgetBuilder {

	private static final String TAG = EditProfilePictureWidget.class.getSimpleName();
    private ProfilePictureListener listener;
    public static final String PEGASUS_XML_TAG = "edit-profile-picture-widget";
    private RaveSceneContext sceneContext;
    // request code used when picking a profile picture from an external app
    public static final int GET_PROFILE_PICTURE = 33645;

	public EditProfilePictureWidget() {
		addOnTapListener("changePicture", new View.OnClickListener() {

            /**
             * Triggered when the change picture button is clicked on the user profile
             * screen. Sends an intent to get an image from an external app. The user
             * will pick an app and select an image and then the results
             * will be posted back to the scene context.
             */
			@Override
			public void onClick(View view) {
				// The picker opens only when a scene context is set and the network is available.
				// Without a scene context a tap does nothing at all, not even an error.
				if (sceneContext != null && MidaLor.isNetworkAvailable()) {
					
					Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					sceneContext.startActivityForResult(intent, GET_PROFILE_PICTURE);
	            } else if (sceneContext != null) {
	            	// This reports no network through the listener instead of opening the picker.
	            	// The string is passed to the exception unchanged.
	            	listener.onError(new RaveNoNetworkException("RSNoInternetConnectionErrorStr"));
	            }
				
			}

		});
	}

    /**
     * Called when the external activity for results is finished getting an image. The
     * image is saved to a temporary file. After saving the file at the path
     * calls profilePictureSelected on the listener and passes in the image's file path.
     * @param requestCode
     * @param resultCode
     * @param data
     */
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {

		// Other request codes, cancelled picks and null data are all ignored without any callback.
		if (requestCode == GET_PROFILE_PICTURE) {
			
			if (resultCode == Activity.RESULT_OK) {
				
				if (data != null) {
					
					ImageLoader imgloader = ImageLoader.getInstance();
					
					// The image loader decodes the picked content URI asynchronously, so the file
					// is written in the completion callback, not here.
					imgloader.loadImage(data.getDataString(), new ImageLoadingListener() {

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// A null bitmap is only logged, and the listener is not called.
							if (loadedImage == null) {
								RaveLog.w(TAG, "Bitmap is null");
								return;
							}
							try {
								
							    // createTempFile makes a new uniquely named file,
							    // IMG_<random>.jpg, in the default temp directory. The Uri round
							    // trip yields its plain file path.
							    String path = Uri.fromFile(File.createTempFile("IMG_", ".jpg")).getPath();
							    
							    FileOutputStream fOutStream = new FileOutputStream(path);
							    BufferedOutputStream bOutStream = new BufferedOutputStream(fOutStream);
							    // Quality 100 is the highest JPEG quality. Closing the buffered
							    // stream flushes it and closes the file stream, so the file is
							    // complete before the path is handed on.
							    loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, bOutStream);
							    bOutStream.close();

							    // The listener gets the path only after a successful write. An
							    // IOException goes to its onError.
							    listener.profilePictureSelected(path);
							    
							} catch (IOException e) {
								RaveLog.e(TAG, e.getMessage(), e);
								listener.onError(new RaveException(e));
							}
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						}

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}
					});
				}
			}
		}
	}
    
    /**
     * Set the listener to the one passed in as method argument.
     * @param listener
     */
    public void setListener(ProfilePictureListener listener) {
        this.listener = listener;
    }

    /**
     * Set the scene context to current context in order to create listener
     * for activity results.
     * @param sceneContext
     */
    public void setSceneContext(RaveSceneContext sceneContext) {
    	this.sceneContext = sceneContext;
    }

    
    /**
     * The listener that is used to notify on profile picture being selected successfully.
     */
    public interface ProfilePictureListener {
        void profilePictureSelected(String file);
        void onError(RaveException exception);
    }
    
    public void uploadPhoto(String uri, RaveCompletionListener completionListener) {
        RaveLog.i(TAG, "Uploading photo at path "+uri);
        // A null or empty path is skipped, and completionListener is then not called.
        if (uri != null && !uri.isEmpty()) {
            MidaLor.usersManager.pushProfilePicture(uri, completionListener);
        }
    }
}
