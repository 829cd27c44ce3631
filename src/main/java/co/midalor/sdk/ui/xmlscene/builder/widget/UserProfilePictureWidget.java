/*
 * Keeps the built view when it is an ImageView and later fills it from a user's picture URL;
 * setUser does nothing until onFinishedBuild has stored such a view.
 */
package co.midalor.sdk.ui.xmlscene.builder.widget;

import android.view.View;
import android.widget.ImageView;

import co.midalor.sdk.core.RaveUser;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the user's profile picture, fetched with UniversalImageLoader.
 */
public class UserProfilePictureWidget extends AbsPWidgetBuilder {
	
	private static final String TAG = UserProfilePictureWidget.class.getSimpleName();
	
	public static final String PEGASUS_XML_TAG = "user-profile-picture-widget";
	
	private ImageView profilePictureView;

	@Override
	protected void onFinishedBuild(View view) {
		super.onFinishedBuild(view);
		
		if (view instanceof ImageView) {
			this.profilePictureView = (ImageView) view;
		}
		else {
			// Any other view type is only logged, and the field stays null.
			RaveLog.e(TAG, "Expected an ImageView as child of "+PEGASUS_XML_TAG);
		}
	}
	
	public void setUser(RaveUser user) {
		if (profilePictureView != null) {
			// A null or empty URL clears the image so a previous picture does not remain; the user
			// itself must not be null.
			if (user.getPictureURL() != null && !user.getPictureURL().isEmpty()) {
				ImageLoader.getInstance().displayImage(user.getPictureURL(), profilePictureView);
			}
			else {
				profilePictureView.setImageBitmap(null);
			}
		}
	}
	
}
