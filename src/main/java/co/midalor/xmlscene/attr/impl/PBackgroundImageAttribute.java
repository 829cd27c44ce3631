/*
 * Keeps the raw image path from setupValue, takes the element's IAssetsContext in the builder
 * phase, and loads and sets the image in the view phase. The view phase depends on the builder
 * phase having run first, because without an assets context it does nothing. The image is loaded
 * again on every build, using the view's own context.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import co.midalor.xmlscene.IAssetsContext;
import co.midalor.xmlscene.attr.AttrUtil;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * "BackgroundImage" attribute: the background of a view, an image file loaded through the
 * element's IAssetsContext. A file that cannot be loaded leaves the background as it is.
 */
public class PBackgroundImageAttribute implements IXMLSceneAttribute {

    private String imageUri;
    /**
     * Set by apply(Context, XMLSceneViewBuilder). Until then it stays null, which makes
     * apply(BuildingResult) a no-op.
     */
    private IAssetsContext assetsContext;

    @Override
    public void setupValue(String value) {
        imageUri = value;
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
        // A null or empty path skips the load entirely instead of asking the assets context for
        // it.
        if (buildingResult == null || buildingResult.view == null || assetsContext == null || TextUtils.isEmpty(imageUri)) {
            return;
        }
        Context context = buildingResult.view.getContext();
        // The bitmap is wrapped with the view's resources so that it is scaled for the screen
        // density.
        Bitmap image = assetsContext.getImage(context, imageUri);
        if (image != null) {
            AttrUtil.setViewBackground(buildingResult.view, new BitmapDrawable(context.getResources(), image));
        }
    }
}
