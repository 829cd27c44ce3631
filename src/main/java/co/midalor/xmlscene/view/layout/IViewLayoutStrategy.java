package co.midalor.xmlscene.view.layout;

import android.view.View;

import co.midalor.xmlscene.view.BuildingResult;

import java.util.List;

/**
 * Arranges the built children of a view before they are attached to it. The children's own
 * attributes are applied again afterwards, so they override what the strategy set.
 */
public interface IViewLayoutStrategy {

    void apply(View parentView, List<BuildingResult> children);
}
