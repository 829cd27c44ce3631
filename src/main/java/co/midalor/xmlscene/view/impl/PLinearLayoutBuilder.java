/*
 * Builds a LinearLayout. Without a layout strategy, children are inserted as they are built. With
 * a strategy, all children are first built without insertion, then positioned together by the
 * strategy, then their attributes are applied again and each view is added to the layout.
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IStrategizedLayout;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.layout.IViewLayoutStrategy;
import co.midalor.xmlscene.view.layout.LinearViewLayoutStrategy;

import java.util.Collection;
import java.util.List;

public class PLinearLayoutBuilder extends AbsPConcreteViewBuilder<LinearLayout> implements IStrategizedLayout {

    private IViewLayoutStrategy layoutStrategy;

    private IViewLayoutStrategy getDefaultLayoutStrategy() {
        return new LinearViewLayoutStrategy(null);
    }

    @Override
    protected LinearLayout createNewView(Context context) {
        return new LinearLayout(context);
    }

    @Override
    protected List<BuildingResult> insertChildViews(View parentView,
                                                    Collection<XMLSceneViewBuilder> buildersList) {
        // No strategy was set, so the base insert-as-built behavior applies.
        if (layoutStrategy == null) {
            return super.insertChildViews(parentView, buildersList);
        }

        // False defers insertion, so the strategy sees every child result before any child view is
        // in the layout.
        List<BuildingResult> buildingResultList = super.insertChildViews(parentView, buildersList, false);
        layoutStrategy.apply(parentView, buildingResultList);
        // apply attributes of child and add to parent ( as in super.insertChildViews)
        for(BuildingResult result: buildingResultList){
            if (result != null && result.builder != null) {
                // Each child's attributes were already applied in its own build, and this applies
                // them a second time after the strategy has run.
                result.builder.applyAttributes(result);
            }
            insertView(parentView, result.view);
        }
        return buildingResultList;
    }

    @Override
    public void setLayoutStrategy(IViewLayoutStrategy strategy) {
        this.layoutStrategy = strategy;
    }
}
