/*
 * Shows a dialog of messages, one per row of the "tableview" ListView, centred in its parent, with
 * an "okTapped" action that dismisses it. createDefaultRootView builds the content and runs
 * onSceneViewCreated to give the dynamic adapter the count provider and row binder, both reading
 * the messages list. It then lays the first child out at its natural size in the centre.
 * setMessages replaces the whole list and refreshes the rows if the list view already exists. Each
 * bound row grows after layout to fit its wrapped text.
 */
package co.midalor.demoscenepack.ui.scene.impl.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.midalor.demoscenepack.ui.scene.DemoDialogScene;
import co.midalor.xmlscene.ui.list.adapter.PBaseListAdapter;
import co.midalor.xmlscene.ui.list.adapter.PListViewDynamicAdapter;
import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.impl.PCustomLayout;

import java.util.ArrayList;
import java.util.List;

public class DemoMessageDialog extends DemoDialogScene {

	public static final String SCENE_NAME = "Message";
	public static final String FRAGMENT_TAG = DemoMessageDialog.class.getName();

	/**
	 * Shared by the count provider and the row binder; setMessages replaces its contents, so only
	 * the latest set is shown.
	 */
	private final List<CharSequence> messages = new ArrayList<CharSequence>();

	private ListView listView;

	/**
	 * Single view type, positions as ids, rows not selectable; the count tracks messages, so a
	 * notify after setMessages changes the rows shown.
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
	 * Styles each new row once; on every bind, new or recycled, sets the localized message for its
	 * position and queues a one-time resize.
	 */
	private PBaseListAdapter.IViewItemListener viewItemListener = new PBaseListAdapter.IViewItemListener() {

		@Override
		public void onNewViewCreated(int position, View view,
				XMLSceneViewBuilder xmlSceneViewBuilder, ViewGroup parentViewGroup) {
			applyCSS(view);
		}

		@Override
		public void onBindView(int position, View convertView,
				final ViewGroup parentViewGroup,
				XMLSceneViewBuilder xmlSceneViewBuilder) {
			final View labelView = XMLSceneUtils.findXMLViewById(convertView,
					"label");
			final View cellBackgroundView = XMLSceneUtils.findXMLViewById(
					convertView, "cell-background");

			if (labelView instanceof TextView) {
				final TextView label = (TextView) labelView;
				label.setText(getLocalizedString(messages.get(position)));
				applyCSS(label);

				final View rowView = convertView;
				// Grow the label, background and row to fit the wrapped text once it has been laid out
				rowView.getViewTreeObserver().addOnPreDrawListener(
						new ViewTreeObserver.OnPreDrawListener() {

							@Override
							public boolean onPreDraw() {
								// One spare line is added: 2 lines at 36 px give (2 + 1) * 36 =
								// 108 px. The label always takes this height; background and row
								// are only raised.
								int pixels = (label.getLineCount() + 1)
										* label.getLineHeight();

								ViewGroup.LayoutParams layoutParams = label
										.getLayoutParams();
								layoutParams.height = pixels;
								label.setLayoutParams(layoutParams);

								if (cellBackgroundView != null
										&& cellBackgroundView.getHeight() < pixels) {
									layoutParams = cellBackgroundView.getLayoutParams();
									layoutParams.height = pixels;
									cellBackgroundView.setLayoutParams(layoutParams);
								}

								if (rowView.getHeight() < pixels) {
									layoutParams = rowView.getLayoutParams();
									layoutParams.height = pixels;
									rowView.setLayoutParams(layoutParams);
								}

								// Removing the listener keeps it to one pass per bind; returning
								// false skips this frame so the resized views are drawn next.
								rowView.getViewTreeObserver()
										.removeOnPreDrawListener(this);
								return false;
							}
						});
			}
		}
	};

	/**
	 * Private constructor; the OK handler is registered before the view is built.
	 */
	private DemoMessageDialog(Activity sceneContext) {
		super(sceneContext);
		addOnTapListeners();
	}

	private void addOnTapListeners() {
		addOnTapListener("okTapped", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}

	@Override
	public ViewGroup createDefaultRootView() {
		// Runs setup and onSceneViewCreated here so listView is wired as soon as the root is
		// returned.
		ViewGroup rootView = super.createDefaultRootView();
		onSetupContentView(rootView);
		onSceneViewCreated(rootView);
		// The first child stays in the root and gets wrap-content size with centring rules;
		// CENTER_IN_PARENT already centres both ways, and the horizontal and vertical rules ask
		// for the same. getChildAt(0) is null when the root is empty, which skips this.
		if (rootView.getChildAt(0) != null) {
			View firstChild = rootView.getChildAt(0);
			PCustomLayout.LayoutParams layoutParams = new PCustomLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			firstChild.setLayoutParams(layoutParams);
		}

		return rootView;
	}

	@Override
	protected String getCSSResourceFileName() {
		return "PasswordAlertWidget.css";
	}

	@Override
	protected String getXmlResourceFileName() {
		return "PasswordAlertWidget.xml";
	}

	@Override
	public void onSceneViewCreated(ViewGroup rootView) {
		// The adapter hooks are set only for a ListView with a PListViewDynamicAdapter; the final
		// invalidateViews redraws rows for any ListView.
		View view = findViewByXMLId("tableview");
		if (view instanceof ListView) {
			listView = (ListView) view;

			final ListAdapter adapter = listView.getAdapter();
			if (adapter != null && adapter instanceof PListViewDynamicAdapter) {
				PListViewDynamicAdapter dynamicAdapter = (PListViewDynamicAdapter) adapter;
				dynamicAdapter.setItemsInfoProvider(listItemsInfoProvider);
				dynamicAdapter.setItemViewListener(viewItemListener);

				dynamicAdapter.notifyDataSetChanged();
			}

			listView.invalidateViews();
		}
	}

	/**
	 * Replaces the current messages; null is ignored and keeps the old ones, while an empty list
	 * clears them. Without a list view yet, the new list is picked up when onSceneViewCreated
	 * notifies the adapter.
	 */
	public void setMessages(List<CharSequence> messages) {
		if (messages == null) {
			return;
		}
		this.messages.clear();
		this.messages.addAll(messages);
		if (listView != null) {
			if (listView.getAdapter() instanceof PListViewDynamicAdapter) {
				((PListViewDynamicAdapter) listView.getAdapter()).notifyDataSetChanged();
			}
			listView.invalidateViews();
		}
	}

}
