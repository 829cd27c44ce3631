/*
 * Checks scene building end to end: each test writes a scene into a shared MemoryAssets under
 * scene.xml, builds it through LayoutFactory and inspects the resulting Android views, adapters
 * and builders. build wraps the memory assets in a DefaultAssetsContext before creating a full
 * layout. parse returns the unbuilt XMLSceneViewBuilder, so a test can set a tap listener provider
 * on the root builder before building it. Custom elements and attributes are registered on the
 * factory singletons, so those registrations outlive the test that makes them.
 */
package co.midalor.xmlscene;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.XMLSceneAttributeFactory;
import co.midalor.xmlscene.ui.list.adapter.PBaseListAdapter;
import co.midalor.xmlscene.ui.list.adapter.PListViewDynamicAdapter;
import co.midalor.xmlscene.ui.list.adapter.PListViewDynamicGroupAdapter;
import co.midalor.xmlscene.ui.list.adapter.PListViewStaticAdapter;
import co.midalor.xmlscene.ui.view.PProgressBar;
import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.DefaultAssetsContext;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewFactory;
import co.midalor.xmlscene.view.impl.AbsPConcreteViewBuilder;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;
import co.midalor.xmlscene.view.impl.PCustomLayout;
import co.midalor.xmlscene.view.impl.PLabelViewBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's jobs, each through its public API on a scene the test puts in the assets.
 */
@RunWith(RobolectricTestRunner.class)
public class XMLSceneJobsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * One store per test instance; each build or parse overwrites scene.xml in it, so only the
     * latest scene is read.
     */
    private final MemoryAssets files = new MemoryAssets();

    private BuildingResult build(String xml) {
        files.file("scene.xml", xml);
        // Unlike parse, the files reach the factory through a DefaultAssetsContext whose external
        // context is the memory store.
        DefaultAssetsContext assets = new DefaultAssetsContext();
        assets.setExternalAssetsContext(files);
        return new LayoutFactory().createLayout(ctx, "scene.xml", assets);
    }

    private XMLSceneViewBuilder parse(String xml) {
        files.file("scene.xml", xml);
        // Returns the builder without building any views; the caller creates and builds the
        // concrete builder itself.
        return new LayoutFactory().createViewBuilder(ctx, "scene.xml", files);
    }

    private static View find(BuildingResult result, String id) {
        // Searches the built tree for the view carrying the scene id; findsViewsAndBuildersById
        // shows that an unknown id gives null.
        return XMLSceneUtils.findXMLViewById(result.view, id);
    }

    @Test
    public void buildsViewTreeFromScene() throws Exception {
        // A 2 x 2 image, a string keyed greeting and a font keyed mono, which the scene's image,
        // text and font attributes resolve through the assets.
        files.png("img/dot.png", 2, 2);
        files.strings.put("greeting", "Hello");
        files.fonts.put("mono", Typeface.MONOSPACE);
        BuildingResult result = build("<scene frame='fullscreen'>"
                + "<view id='box' frame='{{10,20},{50%,100}}' padding='{1,2,3,4}' backgroundColor='#ff0000'>"
                + "<label id='title' frame='{{0,0},{100,30}}' text='greeting' font='system 20' textColor='red'/>"
                + "<label id='plain' text='Just text' font='mono 10'/>"
                + "<imageview id='pic' size='{2,2}' image='img/dot.png'/></view>"
                + "<linearLayout id='row' layout='linear horizontal 5'><button id='ok' title='OK'/>"
                + "<textfield id='field' placeholder='Name' secureTextEntry='yes'/></linearLayout>"
                + "<scrollview id='scroll'><label/><label/></scrollview>"
                + "<spinner-view id='busy'/><htmllabel id='html' text='&lt;b&gt;bold&lt;/b&gt;'/></scene>");

        assertTrue(result.view instanceof PCustomLayout);
        // The fullscreen frame gives a match-parent width rather than a pixel size.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, result.view.getLayoutParams().width);
        View box = find(result, "box");
        ViewGroup.MarginLayoutParams boxParams = (ViewGroup.MarginLayoutParams) box.getLayoutParams();
        assertEquals(160, boxParams.width); // 50% of the 320 px wide screen
        assertEquals(100, boxParams.height);
        assertEquals(10, boxParams.leftMargin);
        assertEquals(20, boxParams.topMargin);
        // In padding '{1,2,3,4}', the first value becomes the top padding and the second the left.
        assertEquals(1, box.getPaddingTop());
        assertEquals(2, box.getPaddingLeft());
        assertEquals(0xffff0000, ((ColorDrawable) box.getBackground()).getColor());

        TextView title = (TextView) find(result, "title");
        assertEquals("Hello", title.getText().toString());
        // Expects font size 20 scaled by 0.64, about 12.8 px.
        assertEquals(20 * 0.64f, title.getTextSize(), 0.01f);
        // The name red resolves to opaque 0xffff0000, the same value as the hex backgroundColor
        // above.
        assertEquals(0xffff0000, title.getCurrentTextColor());
        TextView plain = (TextView) find(result, "plain");
        assertEquals("Just text", plain.getText().toString());
        // A font name found in the assets' font map is used as is.
        assertSame(Typeface.MONOSPACE, plain.getTypeface());
        // The drawable's intrinsic width matches the 2 px PNG.
        assertEquals(2, ((ImageView) find(result, "pic")).getDrawable().getIntrinsicWidth());

        LinearLayout row = (LinearLayout) find(result, "row");
        assertEquals(LinearLayout.HORIZONTAL, row.getOrientation());
        // The 5 in layout='linear horizontal 5' shows up as the left margin of the second child,
        // the field.
        assertEquals(5, ((LinearLayout.LayoutParams) find(result, "field").getLayoutParams()).leftMargin);
        assertEquals("OK", ((Button) find(result, "ok")).getText().toString());
        EditText field = (EditText) find(result, "field");
        assertEquals("Name", field.getHint().toString());
        // secureTextEntry='yes' turns the text field into a password input.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, field.getInputType());

        ScrollView scroll = (ScrollView) find(result, "scroll");
        // The scroll view's two labels sit inside one child group, not directly in the ScrollView.
        assertEquals(2, ((ViewGroup) scroll.getChildAt(0)).getChildCount());
        assertTrue(find(result, "busy") instanceof PProgressBar);
        CharSequence html = ((TextView) find(result, "html")).getText();
        // The htmllabel text is parsed as HTML: the tags become spans and only 'bold' remains as
        // text.
        assertEquals("bold", html.toString());
        assertTrue(html instanceof Spanned);
    }

    @Test
    public void findsViewsAndBuildersById() {
        BuildingResult result = build("<view><view id='a'><label id='title'/></view><label id='other'/></view>");

        View title = find(result, "title");
        assertTrue(title instanceof TextView);
        assertEquals("title", XMLSceneUtils.getId(title));
        BuildingResult found = (BuildingResult) result.findResultsById("title").iterator().next();
        assertSame(title, found.view);
        IXMLSceneConcreteViewBuilder builder = (IXMLSceneConcreteViewBuilder) result.findBuildersById("title").iterator().next();
        assertTrue(builder instanceof PLabelViewBuilder);
        assertEquals("title", XMLSceneUtils.getId(builder));
        assertNull(find(result, "nothing"));
        assertTrue(result.findResultsById("nothing").isEmpty());
    }

    /** A custom element: a TextView. */
    public static class BadgeBuilder extends AbsPConcreteViewBuilder<TextView> {
        /**
         * Supplies the view for the badge element; the test shows that the id and the custom stars
         * attribute still apply to it.
         */
        @Override
        protected TextView createNewView(Context context) {
            return new TextView(context);
        }
    }

    /** A custom attribute: shows that many stars. */
    public static class StarsAttribute implements IXMLSceneAttribute {
        /**
         * Set by setupValue from the attribute text; a non-number makes Integer.parseInt throw
         * NumberFormatException.
         */
        private int count;

        @Override
        public void setupValue(String value) {
            count = Integer.parseInt(value);
        }

        /**
         * Left empty: stars acts only on the built view, in apply(BuildingResult).
         */
        @Override
        public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {
        }

        @Override
        public void apply(Context context, XMLSceneViewBuilder viewBuilder) {
        }

        @Override
        public void apply(BuildingResult buildingResult) {
            // Only text views get stars, and other views are left unchanged. For count 3, a
            // three-char array of '\0' becomes '***'.
            if (buildingResult.view instanceof TextView) {
                ((TextView) buildingResult.view).setText(new String(new char[count]).replace('\0', '*'));
            }
        }
    }

    @Test
    public void usesCustomBuilderAndAttribute() {
        // the calls MidaLor.addCustomViewBuilder and addCustomViewAttribute make
        XMLSceneViewFactory.getInstance().addBuilder("badge", BadgeBuilder.class);
        XMLSceneAttributeFactory.getInstance().addAttribute("stars", StarsAttribute.class);

        BuildingResult result = build("<view><badge id='b' stars='3'/></view>");

        assertEquals("***", ((TextView) find(result, "b")).getText().toString());
        assertTrue(result.findBuildersById("b").iterator().next() instanceof BadgeBuilder);
    }

    /** A widget with its own "save" action, shown through its single child. */
    public static class SaveWidget extends AbsPWidgetBuilder {
        /**
         * Static so the test can read the taps after the views are built; bindsTapActionsByName
         * clears it first because the list outlives each test.
         */
        static final List<String> taps = new ArrayList<>();

        public SaveWidget() {
            // Registers the widget's own save handler; the test shows it reaches the button inside
            // the widget, while a save button outside it goes to the scene's provider.
            addOnTapListener("save", v -> taps.add("widget"));
        }
    }

    @Test
    public void bindsTapActionsByName() {
        XMLSceneViewFactory.getInstance().addBuilder("save-widget", SaveWidget.class);
        List<String> taps = SaveWidget.taps;
        taps.clear();
        XMLSceneViewBuilder scene = parse("<view><button id='one' onTap='save'/><button id='two' onTap='none'/>"
                + "<save-widget><button id='three' onTap='save' padding='{1,2,3,4}' backgroundColor='#00ff00'/></save-widget>"
                + "<save-widget id='empty'><unknown-view/></save-widget></view>");
        IXMLSceneConcreteViewBuilder root = scene.createConcreteViewBuilder(ctx, null, null);
        // The provider answers only save; for none it returns null, so button two gets no listener
        // and performClick returns false.
        root.setOnTapListenerProvider(name -> "save".equals(name) ? v -> taps.add("scene") : null);
        BuildingResult result = root.build(ctx);

        find(result, "one").performClick();
        find(result, "three").performClick();
        assertFalse(find(result, "two").performClick());
        // One tap from each source, in click order: button one uses the scene's handler, and
        // button three inside the widget uses the widget's own.
        assertEquals(List.of("scene", "widget"), taps);
        // The inner button keeps its own padding and background, since the widget is shown through
        // that child.
        assertEquals(2, find(result, "three").getPaddingLeft());
        assertEquals(0xff00ff00, ((ColorDrawable) find(result, "three").getBackground()).getColor());
        // The second widget's only child is an unknown tag, so nothing with the id empty is found.
        assertNull(find(result, "empty"));
    }

    @Test
    public void fillsTableViewsFromRowTemplates() {
        XMLSceneViewFactory.getInstance().addBuilder("save-widget", SaveWidget.class);
        // Four tables: a static one with two cells, a dynamic one with two row templates, a
        // grouped one with headers, and one whose only child is a widget.
        BuildingResult result = build("<view><tableview id='static'><tableviewcell id='r1'><label id='l' text='A'/></tableviewcell>"
                + "<tableviewcell id='r2'/></tableview>"
                + "<tableview id='dynamic' cells='dynamic'><tableviewcell id='odd'/><tableviewcell id='even'/></tableview>"
                + "<tableview id='grouped' cells='Dynamic'><tableviewheader id='h1'/><tableviewheader id='h2'/>"
                + "<tableviewcell id='item'/></tableview><tableview id='noview'><save-widget/></tableview></view>");

        ListView staticList = (ListView) find(result, "static");
        PListViewStaticAdapter staticAdapter = (PListViewStaticAdapter) staticList.getAdapter();
        // A static table has one row per tableviewcell child.
        assertEquals(2, staticAdapter.getCount());
        View first = staticAdapter.getView(0, null, staticList);
        assertEquals("r1", XMLSceneUtils.getId(first));
        assertEquals("A", ((TextView) XMLSceneUtils.findXMLViewById(first, "l")).getText().toString());
        assertEquals("r2", XMLSceneUtils.getId(staticAdapter.getView(1, null, staticList)));

        ListView dynamicList = (ListView) find(result, "dynamic");
        final PListViewDynamicAdapter dynamic = (PListViewDynamicAdapter) dynamicList.getAdapter();
        dynamic.setItemsInfoProvider(new PListViewDynamicAdapter.IListItemsInfoProvider() {
            public boolean hasStableIds() { return false; }
            public int getItemsCount() { return 3; }
            public long getItemId(int position) { return position; }
            // Even positions pick the template with id even and odd ones the template odd;
            // getItemViewType(String) turns a cell id into its view type.
            public int getItemViewType(int position) { return dynamic.getItemViewType(position % 2 == 0 ? "even" : "odd"); }
            public boolean isEnabled(int position) { return true; }
        });
        final List<String> bound = new ArrayList<>();
        dynamic.setItemViewListener(new PBaseListAdapter.IViewItemListener() {
            public void onNewViewCreated(int position, View createdView, XMLSceneViewBuilder viewBuilder, ViewGroup parent) { }
            public void onBindView(int position, View view, ViewGroup parent, XMLSceneViewBuilder viewBuilder) {
                bound.add(position + ":" + XMLSceneUtils.getId(view));
            }
        });
        assertEquals(3, dynamic.getCount());
        for (int i = 0; i < 3; i++) {
            dynamic.getView(i, null, dynamicList);
        }
        // Each getView call binds a view built from the chosen template: positions 0 and 2 use
        // even, and 1 uses odd.
        assertEquals(List.of("0:even", "1:odd", "2:even"), bound);

        ListView groupedList = (ListView) find(result, "grouped");
        PListViewDynamicGroupAdapter grouped = (PListViewDynamicGroupAdapter) groupedList.getAdapter();
        final List<String> groupRows = new ArrayList<>();
        grouped.setItemsGroupInfoProvider(new PListViewDynamicGroupAdapter.IListItemsGroupInfoProvider() {
            public boolean hasStableIds() { return false; }
            // Group 0 has two rows and group 1 has one.
            public int getItemsCount(int group) { return group == 0 ? 2 : 1; }
            public long getItemId(int group, int position) { return group * 10 + position; }
            public int getItemViewType(int group, int position) { return 0; }
            public boolean isEnabled(int group, int position) { return position >= 0; }
            public void onNewViewCreated(int group, int position, View createdView, XMLSceneViewBuilder viewBuilder, ViewGroup parent) { }
            public void onBindView(int group, int position, View view, ViewGroup parent, XMLSceneViewBuilder viewBuilder) {
                groupRows.add(group + "." + position + ":" + XMLSceneUtils.getId(view));
            }
            public void onNewHeaderCreated(int group, View createdView, XMLSceneViewBuilder viewBuilder, ViewGroup parent) { }
            public void onBindHeaderView(int group, View view, ViewGroup parent, XMLSceneViewBuilder viewBuilder) {
                groupRows.add(group + ":" + XMLSceneUtils.getId(view));
            }
        });
        // Five positions: each group adds a header row plus its items, (1 + 2) + (1 + 1).
        assertEquals(5, grouped.getCount());
        for (int i = 0; i < 5; i++) {
            grouped.getView(i, null, groupedList);
        }
        // Headers map by group to h1 and h2, and every item row uses the single item template.
        assertEquals(List.of("0:h1", "0.0:item", "0.1:item", "1:h2", "1.0:item"), groupRows);
        // Position 4 is group 1, item 0, so the provider's id is 1 * 10 + 0 = 10.
        assertEquals(10, grouped.getItemId(4));
        // Position 3 is the header of group 1, which is reported disabled; the provider returns
        // false only for a negative position.
        assertFalse(grouped.isEnabled(3));
        ListView noView = (ListView) find(result, "noview");
        // A table whose child builds a widget still hands out a row view for position 0.
        assertNotNull(noView.getAdapter().getView(0, null, noView));
    }
}
