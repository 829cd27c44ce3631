/*
 * Shows a dialog listing error messages, one per row of the "tableview" ListView, with an
 * "okTapped" action that dismisses it. createDefaultRootView builds the content and calls
 * onSceneViewCreated, which hands the dynamic adapter the item-count provider and the row binder;
 * both read the shared messages list. addMessages appends to that list at any time and refreshes
 * the rows if the list already exists, so messages added before the view is built appear once it
 * is. Each bound row resizes itself after layout to fit its wrapped text.
 */
package co.midalor.demoscenepack.ui.scene.impl.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.midalor.demoscenepack.ui.scene.DemoDialogScene;
import co.midalor.xmlscene.ui.list.adapter.PBaseListAdapter;
import co.midalor.xmlscene.ui.list.adapter.PListViewDynamicAdapter;
import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.util.ArrayList;
import java.util.List;

public class DemoErrorDialog extends DemoDialogScene {
	
	public static final String SCENE_NAME = "Error";
	public static final String FRAGMENT_TAG = DemoErrorDialog.class.getName();

	private static final String MESSAGES_ARRAY_BUNDLE_KEY = "messages_array_bundle_key";
	/**
	 * Backing list for the rows; addMessages appends to it rather than replacing it.
	 */
	private final List<CharSequence> messages = new ArrayList<CharSequence>();

	private ListView listView;

	/**
	 * One view type and no stable ids, with item id equal to position. The count follows the
	 * messages list, so adding messages and then notifying the adapter shows them.
	 */
	private PListViewDynamicAdapter.IListItemsInfoProvider listItemsInfoProvider = new PListViewDynamicAdapter.IListItemsInfoProvider() {
		
		@Override
		public int getItemViewType(int position) {
			return 0;
		}
		
		@Override
		public int getItemsCount() {
			return messages.size();
		}
		
		@Override
		public boolean hasStableIds() {
			return false;
		}
		
		@Override
		public boolean isEnabled(int position) {
			return false;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
	};
	
	/**
	 * onNewViewCreated styles each freshly inflated row once; onBindView fills a row, new or
	 * recycled, with the localized message at its position and queues a one-time resize.
	 */
	private PBaseListAdapter.IViewItemListener viewItemListener = new PBaseListAdapter.IViewItemListener() {
		
		@Override
		public void onNewViewCreated(int position, View view, XMLSceneViewBuilder xmlSceneViewBuilder, ViewGroup parentViewGroup) {
			applyCSS(view);
		}
		
		@Override
		public void onBindView(int position, View convertView, final ViewGroup parentViewGroup, XMLSceneViewBuilder xmlSceneViewBuilder) {
			final View labelView = XMLSceneUtils.findXMLViewById(convertView, "label");
			final View cellBackgroundView = XMLSceneUtils.findXMLViewById(convertView, "cell-background");
			
			if(labelView instanceof TextView) {
				final TextView label = (TextView) labelView;
				label.setText(getLocalizedString(messages.get(position)));
				applyCSS(label);
				final View rowView = convertView;
				// Grow the label, background and row to fit the wrapped text once it has been laid out
				rowView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					
					@Override
					public boolean onPreDraw() {
						// Height is one line more than the text needs: 3 lines at a line height of
						// 40 px gives (3 + 1) * 40 = 160 px. The label is always set to this,
						// while the background and row are only raised, never shrunk.
						final int pixels = (label.getLineCount() + 1) * label.getLineHeight();
						
						ViewGroup.LayoutParams layoutParams = label.getLayoutParams();
						layoutParams.height = pixels;
						label.setLayoutParams(layoutParams);
						
						if(cellBackgroundView != null && cellBackgroundView.getHeight() < pixels) {
							layoutParams = cellBackgroundView.getLayoutParams();
							layoutParams.height = pixels;
							cellBackgroundView.setLayoutParams(layoutParams);
						}
						
						if(rowView.getHeight() < pixels) {
							layoutParams = rowView.getLayoutParams();
							layoutParams.height = pixels;
							rowView.setLayoutParams(layoutParams);
						}
						// The listener removes itself so it runs once per bind, and returning
						// false cancels this frame so the next draw uses the new sizes.
						rowView.getViewTreeObserver().removeOnPreDrawListener(this);
						return false;
					}
				});
			}
			
		}
	};


	/**
	 * Private, so instances are created from inside the class; the OK handler is registered before
	 * any view exists.
	 */
	private DemoErrorDialog(Activity activity) {
		super(activity);
		addOnTapListeners();
	}
	
	private void addOnTapListeners(){
		addOnTapListener("okTapped", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}

	/**
	 * Appends, keeping earlier messages; a null list is ignored. Before the view is built only the
	 * list changes, and the notify in onSceneViewCreated picks the entries up later.
	 */
	public void addMessages(List<CharSequence> messages) {
		if(messages == null) {
			return;
		}
		this.messages.addAll(messages);
		if(listView != null) {
			if(listView.getAdapter() instanceof PListViewDynamicAdapter) {
				((PListViewDynamicAdapter) listView.getAdapter()).notifyDataSetChanged();
			}
			listView.invalidateViews();
		}
	}

	@Override
	public ViewGroup createDefaultRootView() {
		// Runs setup and onSceneViewCreated here so listView and the adapter hooks exist as soon
		// as the root is returned.
		ViewGroup rootView = super.createDefaultRootView();
		onSetupContentView(rootView);
		onSceneViewCreated(rootView);
		// Use the scene's own root group in place of the default wrapper
		if(rootView.getChildCount() > 0) {
			View firstChild = rootView.getChildAt(0);
			if(firstChild instanceof ViewGroup) {
				// The child must be detached first, since a view that has a parent cannot be added
				// to another one.
				rootView.removeView(firstChild);
				rootView = (ViewGroup) firstChild;
			}
		}
		return rootView;
	}

	@Override
	protected String getCSSResourceFileName() {
		return "ErrorsAlertWidget.css";
	}

	@Override
	protected String getXmlResourceFileName() {
		return "ErrorsAlertWidget.xml";
	}

	@Override
	public void onSceneViewCreated(ViewGroup rootView) {
		// Hooks are installed only when "tableview" is a ListView backed by a
		// PListViewDynamicAdapter; any other adapter is left as it is.
		final View view = findViewByXMLId("tableview");
		if(view instanceof ListView) {
			listView = (ListView) view;
			
			final ListAdapter adapter = listView.getAdapter();
			if(adapter != null && adapter instanceof PListViewDynamicAdapter) {
				PListViewDynamicAdapter dynamicAdapter = (PListViewDynamicAdapter) adapter;
				dynamicAdapter.setItemsInfoProvider(listItemsInfoProvider);
				dynamicAdapter.setItemViewListener(viewItemListener);
				
				dynamicAdapter.notifyDataSetChanged();
			}
			
			listView.invalidateViews();
		}
	}
}
