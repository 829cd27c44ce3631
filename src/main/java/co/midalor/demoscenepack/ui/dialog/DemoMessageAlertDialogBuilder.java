/*
 * Builds an AlertDialog whose content is an XML scene styled by CSS; subclasses can swap in other
 * scene and CSS files. Setters store message lines, button text and listeners. create() loads the
 * scene and centers it in a full-size frame. It fills the "tableview" list with one row per
 * message line and relabels the "ok-button". It wires the scene's "okTapped" tap to dismiss the
 * dialog and then call the positive listener. After layout, it clears the backgrounds of up to
 * three parent containers.
 */
package co.midalor.demoscenepack.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.midalor.sdk.RaveSceneContext;
import co.midalor.xmlscene.ui.list.adapter.PBaseListAdapter;
import co.midalor.xmlscene.ui.list.adapter.PListViewDynamicAdapter;
import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

public class DemoMessageAlertDialogBuilder {
    private static final String PASSWORD_ALERT_WIDGET_CSS = "PasswordAlertWidget.css";

    private static final String PASSWORD_ALERT_WIDGET_XML = "PasswordAlertWidget.xml";

    /**
     * Message lines, one list row each; null leaves the list untouched.
     */
    private CharSequence[] message;
    private CharSequence positiveButtonText;
    /**
     * Sizes the list from message. All rows share one view type, use their position as id, and are
     * disabled, so the list adapter treats them as not clickable.
     */
    private PListViewDynamicAdapter.IListItemsInfoProvider listItemsInfoProvider = new PListViewDynamicAdapter.IListItemsInfoProvider() {

        @Override
        public int getItemsCount() {
            return message == null ? 0 : message.length;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    };
    private DialogInterface.OnCancelListener onCancelListener;
    private DialogInterface.OnClickListener onPositiveClickListener;

    /**
     * Subclasses override this and getXmlFileName to load a different scene with the same ids.
     */
    protected String getCssFileName() {
        return PASSWORD_ALERT_WIDGET_CSS;
    }

    protected String getXmlFileName() {
        return PASSWORD_ALERT_WIDGET_XML;
    }

    private void setupMessage(View contentView, RaveSceneContext sceneContext) {
        // With no message set, the scene's list keeps whatever its layout defines.
        if (message == null) return;
        View tableView = XMLSceneUtils.findXMLViewById(contentView, "tableview");
        if (tableView instanceof ListView) {
            ListView listView = (ListView) tableView;
            ListAdapter adapter = listView.getAdapter();
            // Only a dynamic adapter is given the provider and row listener. invalidateViews runs
            // either way.
            if (adapter instanceof PListViewDynamicAdapter) {
                PListViewDynamicAdapter dynamicAdapter = (PListViewDynamicAdapter) adapter;
                dynamicAdapter.setItemsInfoProvider(listItemsInfoProvider);
                dynamicAdapter.setItemViewListener(new MyViewItemListener(this, sceneContext));
                dynamicAdapter.notifyDataSetChanged();
            }
            listView.invalidateViews();
        }
    }

    private void setupPositiveButton(View contentView) {
        View positiveButtonView = XMLSceneUtils.findXMLViewById(contentView, "ok-button");
        if (positiveButtonView instanceof TextView) {
            // A null or empty text keeps the label that the scene itself defines.
            if (!TextUtils.isEmpty(positiveButtonText)) {
                ((TextView) positiveButtonView).setText(positiveButtonText);
            }
        }
    }

    /**
     * Varargs, so calling setMessage() with no arguments stores an empty array and yields zero
     * rows rather than skipping setup.
     */
    public DemoMessageAlertDialogBuilder setMessage(CharSequence... message) {
        this.message = message;
        return this;
    }

    public DemoMessageAlertDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
        return this;
    }

    public DemoMessageAlertDialogBuilder setOnPositiveClickListener(DialogInterface.OnClickListener onPositiveClickListener) {
        this.onPositiveClickListener = onPositiveClickListener;
        return this;
    }

    public DemoMessageAlertDialogBuilder setPositiveButtonText(CharSequence positiveButtonText) {
        this.positiveButtonText = positiveButtonText;
        return this;
    }

    public AlertDialog create(Context context) {

        // The scene context handles tap routing, scene loading, CSS and localized strings for this
        // dialog.
        RaveSceneContext sceneContext = new RaveSceneContext(context);

        AlertDialog.Builder builder = new AlertDialog.Builder(sceneContext.getContext());
        builder.setOnCancelListener(onCancelListener);
        MyOnPositiveClickListener positiveButtonListener = new MyOnPositiveClickListener();
        // The scene's "okTapped" handler is registered before the scene loads. The dialog
        // reference is filled in only at the end of create(), and until then a tap does nothing.
        sceneContext.addOnTapListener("okTapped", positiveButtonListener);
        if (onPositiveClickListener != null) {
            positiveButtonListener.listener = onPositiveClickListener;
        }

        BuildingResult br = sceneContext.loadSceneViewBuilder(getXmlFileName(), null);
        // If the scene fails to load, the dialog is still created but has no content view.
        if (br != null && br.view != null) {
            sceneContext.applyCSS(getCssFileName(), br.view);
            // wrap the scene view in a full-size frame and center it there
            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            frameLayout.addView(br.view, lp);
            // The wrapper frame is neither clickable nor focusable.
            frameLayout.setClickable(false);
            frameLayout.setFocusable(false);
            builder.setView(frameLayout);

            // setting up message and positive button
            setupMessage(br.view, sceneContext);
            // The transparency pass is posted because the dialog's container views exist only once
            // the view is attached.
            setupPositiveButton(br.view);
            // make the backgrounds of the dialog containers transparent
            br.view.post(new AlertDialogTransparentBackgroundStyleMaker(br.view));
        }
        AlertDialog alertDialog = builder.create();
        // Touching outside does not close the dialog; the button or a cancel does.
        alertDialog.setCanceledOnTouchOutside(false);
        // Set after create() so the tap handler dismisses this exact dialog instance.
        positiveButtonListener.dialog = alertDialog;

        return alertDialog;
    }

    private static class AlertDialogTransparentBackgroundStyleMaker implements Runnable {

        private final View view;

        private AlertDialogTransparentBackgroundStyleMaker(View view) {
            this.view = view;
        }

        @Override
        public void run() {
            if (view != null) {
                ViewParent parent = view.getParent();
                // Walks up at most three ancestors and stops at the first parent that is not a
                // View.
                for (int i = 0; i < 3; i++) {
                    if (parent instanceof View) {
                        ((View) parent).setBackgroundColor(Color.TRANSPARENT);
                        parent = parent.getParent();
                    } else {
                        break;
                    }
                }
            }
        }
    }

    private static class MyOnPositiveClickListener implements android.view.View.OnClickListener {

        public AlertDialog dialog;
        public DialogInterface.OnClickListener listener;

        @Override
        public void onClick(View v) {
            if (dialog != null) {
                // The dialog is dismissed first, then the listener is told that the positive
                // button was pressed.
                dialog.dismiss();
                DialogInterface.OnClickListener l = listener;
                if (l != null) l.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        }
    }

    private static class MyViewItemListener implements PBaseListAdapter.IViewItemListener {

        private final RaveSceneContext sceneContext;
        private final DemoMessageAlertDialogBuilder dialogBuilder;

        public MyViewItemListener(DemoMessageAlertDialogBuilder dialogBuilder, RaveSceneContext ctx) {
            this.sceneContext = ctx;
            this.dialogBuilder = dialogBuilder;
        }

        @Override
        public void onNewViewCreated(int position, View newView, XMLSceneViewBuilder newViewBuilder, ViewGroup root) {
            // CSS is applied once to each newly created row view.
            sceneContext.applyCSS(newView);
        }

        @Override
        public void onBindView(final int position, final View view, ViewGroup parentView, XMLSceneViewBuilder viewBuilder) {
            View foundLabelView = XMLSceneUtils.findXMLViewById(view, "label");
            final View cellBackgroundView = XMLSceneUtils.findXMLViewById(view, "cell-background");
            if (foundLabelView instanceof TextView) {
                final TextView labelView = (TextView) foundLabelView;
                // The position is always below the provider's count, which equals message.length,
                // so the index stays in range. Each line is passed through localization.
                labelView.setText(sceneContext.getLocalizedString(dialogBuilder.message[position]));
                // Line count is known only after layout, so the height is fixed in a pre-draw
                // pass.
                view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // message string can contains a lot of multi-line text
                        // we need here to set height of TextView to calculated value
                        int totalHeight = (labelView.getLineCount() + 1) * labelView.getLineHeight();
                        // The height allows one extra line. For example, 4 lines at 20 px give (4
                        // + 1) * 20 = 100 px.
                        ViewGroup.LayoutParams lp = labelView.getLayoutParams();
                        lp.height = totalHeight;
                        labelView.setLayoutParams(lp);
                        // increasing height of background cell-view
                        if (cellBackgroundView != null) {
                            int backViewHeight = cellBackgroundView.getHeight();
                            // The background cell only grows; it is never shrunk below its current
                            // height.
                            if (backViewHeight < totalHeight) {
                                lp = cellBackgroundView.getLayoutParams();
                                lp.height = totalHeight;
                                cellBackgroundView.setLayoutParams(lp);
                            }
                        }
                        // increasing container-cell-view height
                        if (view.getHeight() < totalHeight) {
                            // The row container also grows to fit the label.
                            lp = view.getLayoutParams();
                            lp.height = totalHeight;
                            view.setLayoutParams(lp);
                        }
                        // The listener removes itself so it runs once per bind. Returning false
                        // cancels this frame, so the next draw uses the new heights.
                        view.getViewTreeObserver().removeOnPreDrawListener(this);
                        return false;
                    }
                });
            }

        }
    }
}
