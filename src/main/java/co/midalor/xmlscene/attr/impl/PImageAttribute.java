/*
 * Loads an image by name through the builder's IAssetsContext and attaches it to the built view
 * according to the view's type. apply(Context, XMLSceneViewBuilder) has to run before
 * apply(BuildingResult), because only the first call captures the assets context; without it the
 * second call does nothing. ImageView and TextView images are merged into a StateListDrawable
 * keyed by getState(). A ProgressBar gets an AnimationDrawable built from numbered sibling files,
 * and falls back to the single image when there are none.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.midalor.xmlscene.IAssetsContext;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.ui.view.PProgressBar;
import co.midalor.xmlscene.util.Files;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.io.File;
import java.util.ArrayList;

/**
 * "Image" attribute that defines image for concrete widget. <p/> Image attribute value is file name of the image, which is loaded through the
 * IAssetsContext of the XMLSceneViewBuilder. The image is set as the drawable of an ImageView, the left compound drawable of a TextView or
 * the indeterminate drawable of a ProgressBar.
 */
public class PImageAttribute implements IXMLSceneAttribute {
	private static final String ninePatchExtension = ".9";
	private static final String extensionSeparator = ".";
	private static final String animationDrawableNumberSeparator = "_";

	private String imageUri;
	/**
	 * State set under which the loaded image is added. getState() is protected, so a subclass can
	 * override it to register the image for another state.
	 */
	private int[] state = StateSet.WILD_CARD;
	private IAssetsContext assetsContext;

	@Override
	public void setupValue(String value) {
		imageUri = value;
	}

	protected int[] getState() {
		return state;
	}

	@Override
	public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {
		// ignore action
	}

	@Override
	public void apply(Context context, XMLSceneViewBuilder viewBuilder) {
		assetsContext = viewBuilder.getAssetsContext();
	}

	@Override
	public void apply(BuildingResult buildingResult) {
		// Nothing happens when the image name is empty or no assets context was captured. A null
		// bitmap still reaches setImage and is passed on as a null drawable.
		if (buildingResult != null && buildingResult.view != null && assetsContext != null && !TextUtils.isEmpty(imageUri)) {
			Bitmap image = assetsContext.getImage(buildingResult.view.getContext(), imageUri);
			setImage(buildingResult.view, image);
		}
	}

	/**
	 * Create file name for Animation drawable with pattern filename_i.extension for name like filename.extension.
	 * 
	 * @param path
	 *            - path to filename
	 * @param imageNameWithoutExtension
	 *            - image file name without extension
	 * @param extension
	 *            - file extension
	 * @param number
	 *            - file number
	 * @return file name with number addition
	 */
	private static String createAnimationDrawableFilePath(final String path, final String imageNameWithoutExtension, final String extension, final int number) {
		StringBuilder imageNameBuilder = new StringBuilder();
		if (!TextUtils.isEmpty(path)) {
			imageNameBuilder.append(path).append(File.separator);
		}
		imageNameBuilder.append(imageNameWithoutExtension).append(animationDrawableNumberSeparator).append(Integer.toString(number));
		// The extension must already carry its leading separator. For example, path "anim", name
		// "spinner", extension ".png" and number 2 give "anim/spinner_2.png" when "/" is the file
		// separator.
		if (!TextUtils.isEmpty(extension)) {
			imageNameBuilder.append(extension);
		}

		return imageNameBuilder.toString();
	}

	private Drawable getDrawableState(final Drawable sourceDrawable, final Drawable drawable) {
		StateListDrawable stateDrawable;
		// An existing StateListDrawable is extended in place. Any other current drawable,
		// including null, is first kept as the wildcard entry, and the new image is then added on
		// top of it.
		if (sourceDrawable instanceof StateListDrawable) {
			stateDrawable = (StateListDrawable) sourceDrawable;
		} else {
			stateDrawable = new StateListDrawable();
			stateDrawable.addState(StateSet.WILD_CARD, sourceDrawable);
		}
		stateDrawable.addState(getState(), drawable);
		return stateDrawable;
	}

	private void setupView(ImageView view, Drawable drawable) {
		view.setImageDrawable(getDrawableState(view.getDrawable(), drawable));
	}

	private void setupView(TextView view, Drawable drawable) {
		Drawable[] drawables = view.getCompoundDrawables();
		// Index 0 of getCompoundDrawables is the left drawable. Its bounds are set to the
		// intrinsic size because setCompoundDrawables draws with whatever bounds it is given.
		drawables[0] = getDrawableState(drawables[0], drawable);
		if (drawables[0] != null) {
			drawables[0].setBounds(0, 0, drawables[0].getIntrinsicWidth(), drawables[0].getIntrinsicHeight());
		}
		view.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
	}

	private void setupView(ProgressBar view, BitmapDrawable drawable) {
		final String imageName = new File(imageUri).getName();
		final int pathEndIndex = imageUri.lastIndexOf(File.separator);
		final String imagePath = pathEndIndex < 0 ? "" : imageUri.substring(0, pathEndIndex);
		String imageNameWithoutExtension = Files.getNameWithoutExtension(imageName);
		String imageExtension = "";

		if (!imageNameWithoutExtension.equals("")) {
			imageExtension = Files.getFileExtension(imageName);

			if (!TextUtils.isEmpty(imageExtension)) {
				imageExtension = new StringBuilder().append(extensionSeparator).append(imageExtension).toString();
			}
		}

		// If the first strip turns "spinner.9.png" into "spinner.9", the ".9" is moved into the
		// extension, so the frames are looked up as "spinner_1.9.png" and so on.
		if (imageNameWithoutExtension.endsWith(ninePatchExtension)) {
			imageExtension = new StringBuilder().append(ninePatchExtension).append(imageExtension).toString();
			imageNameWithoutExtension = Files.getNameWithoutExtension(imageNameWithoutExtension);
		}

		ArrayList<Drawable> drawables = new ArrayList<Drawable>();
		if (assetsContext != null) {
			// Frames are probed from 1 upward and collection stops at the first missing number, so
			// files "spinner_1", "spinner_2" and "spinner_4" yield only two frames.
			for (int i = 1; true; ++i) {
				Bitmap bitmap = assetsContext.getImage(view.getContext(), createAnimationDrawableFilePath(imagePath, imageNameWithoutExtension, imageExtension, i));

				if (bitmap == null) {
					break;
				} else {
					drawables.add(new BitmapDrawable(bitmap));
				}
			}
		}

		float animationDuration = 2000f;
		if (view instanceof PProgressBar) {
			animationDuration = ((PProgressBar) view).getAnimationDuration();
		}

		if (drawables.size() > 0) {
			AnimationDrawable progressBarDrawable = new AnimationDrawable();
			// The total duration is split evenly and truncated, e.g. 2000 ms over 3 frames gives
			// 666 ms per frame.
			int animationFrameDuration = Float.valueOf(animationDuration / drawables.size()).intValue();
			for (Drawable animationFrame : drawables) {
				progressBarDrawable.addFrame(animationFrame, animationFrameDuration);
			}

			progressBarDrawable.setOneShot(false);
			view.setIndeterminateDrawable(progressBarDrawable);
		} else {
			// Without numbered frames, the image loaded from imageUri itself is used, and it may
			// be null.
			view.setIndeterminateDrawable(drawable);
		}

	}

	private void setImage(View view, Bitmap image) {
		BitmapDrawable drawable = null;
		if (image != null) {
			drawable = new BitmapDrawable(view.getContext().getResources(), image);
		}

		// ImageView is checked first, then TextView, then ProgressBar; a view of any other type is
		// left unchanged.
		if (view instanceof ImageView) {
			setupView((ImageView) view, drawable);
		} else if (view instanceof TextView) {
			setupView((TextView) view, drawable);
		} else if (view instanceof ProgressBar) {
			setupView((ProgressBar) view, drawable);
		}
	}
}
