package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * Builds a {@link ScrollView} ("scrollview") that takes any number of children: they go into one
 * {@link PCustomLayout} inside it and are placed by their frames.
 */
public class PScrollViewBuilder extends AbsPConcreteViewBuilder<ScrollView> {

    @Override
    protected ScrollView createNewView(Context context) {
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(new PCustomLayout(context), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return scrollView;
    }

    @Override
    protected void insertView(View parentView, View viewToInsert) {
        super.insertView(((ScrollView) parentView).getChildAt(0), viewToInsert);
    }
}
