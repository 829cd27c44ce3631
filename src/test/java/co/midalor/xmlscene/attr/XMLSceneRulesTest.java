/*
 * Pins down the rules under scene building: how dimension strings and brace pairs parse, how sizes
 * resolve against the parent and a fixed scale height, and the order attributes are applied in. It
 * also covers what happens to unknown tags, unknown attributes and unreadable files. Unlike
 * XMLSceneJobsTest, build passes MemoryAssets straight to LayoutFactory as the assets context, and
 * each call overwrites scene.xml.
 */
package co.midalor.xmlscene.attr;

import static org.junit.Assert.*;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import co.midalor.xmlscene.LayoutFactory;
import co.midalor.xmlscene.MemoryAssets;
import co.midalor.xmlscene.attr.dimention.PDimension;
import co.midalor.xmlscene.attr.impl.PImageAttribute;
import co.midalor.xmlscene.attr.impl.PImageSelectedAttribute;
import co.midalor.xmlscene.attr.impl.PLayoutAttribute;
import co.midalor.xmlscene.attr.impl.PTextAttribute;
import co.midalor.xmlscene.attr.impl.PXmlFileAttribute;
import co.midalor.xmlscene.ui.view.PProgressBar;
import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.XMLSceneViewFactory;
import co.midalor.xmlscene.view.impl.PCustomLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The rules scene building rests on: dimensions, attribute order, unknown names and fallbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class XMLSceneRulesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final MemoryAssets files = new MemoryAssets();

    private BuildingResult build(String xml) {
        files.file("scene.xml", xml);
        return new LayoutFactory().createLayout(ctx, "scene.xml", files);
    }

    private static ViewGroup.LayoutParams params(BuildingResult result, String id) {
        return XMLSceneUtils.findXMLViewById(result.view, id).getLayoutParams();
    }

    @Test
    public void parsesDimensions() {
        // A trailing % marks a percentage and a leading @ a resource; the number with either is
        // kept as the value.
        PDimension percent = AttrUtil.parseDimension(PDimension.DimensionType.WIDTH, "50%");
        assertTrue(percent.isPercentage());
        assertEquals(50f, percent.getValue(), 0f);
        PDimension resource = AttrUtil.parseDimension(PDimension.DimensionType.WIDTH, "@12");
        assertTrue(resource.isResource());
        assertEquals(12f, resource.getValue(), 0f);
        // Surrounding spaces are trimmed, a plain number is a pixel value, and an empty string
        // gives 0.
        PDimension pixels = AttrUtil.parseDimension(PDimension.DimensionType.HEIGHT, " 7 ");
        assertFalse(pixels.isPercentage() || pixels.isResource());
        assertEquals(7f, pixels.getValue(), 0f);
        assertEquals(0f, AttrUtil.parseDimension(PDimension.DimensionType.HEIGHT, "").getValue(), 0f);
        // A lone @ inside the braces reads as 100%.
        assertEquals(Pair.create("10", "100%"), AttrUtil.parseStringPairInBraces("{10, @}"));
        // Nested braces split at the top-level comma, so each half keeps its own braces.
        assertEquals(Pair.create("{1,2}", "{3,4}"), AttrUtil.parseStringPairInBraces("{{1,2},{3,4}}"));
    }

    @Test
    public void resolvesSizesAgainstParentAndScale() {
        // -1 and -2 are Android's MATCH_PARENT and WRAP_CONTENT; size also accepts a pair without
        // braces.
        BuildingResult result = build("<view id='root' size='{50%,-1}'><view id='inner' size='{50%,25%}'/>"
                + "<view id='full' frame='fullscreen'/><view id='wrap' size='-2,-2'/></view>");
        assertEquals(160, params(result, "root").width); // 50% of the 320 px screen
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params(result, "root").height);
        // Percentages take the parent's resolved size: 50% of root's 160 px is 80.
        assertEquals(80, params(result, "inner").width);
        assertEquals(118, params(result, "inner").height); // the parent matches its own parent: 25% of 470
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params(result, "full").width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params(result, "wrap").height);

        // fixedScaleHeight is static, so it is saved and put back in finally, keeping other tests
        // from seeing 160.
        int fixedScaleHeight = XMLSceneUtils.fixedScaleHeight;
        XMLSceneUtils.fixedScaleHeight = 160;
        try {
            BuildingResult scaled = build("<view id='v' frame='{{5,5},{10,10}}'/>");
            // With fixedScaleHeight 160, frame values come out doubled: width 10 gives 20 and x 5
            // gives a left margin of 10.
            assertEquals(20, params(scaled, "v").width);
            assertEquals(10, ((ViewGroup.MarginLayoutParams) params(scaled, "v")).leftMargin);
        } finally {
            XMLSceneUtils.fixedScaleHeight = fixedScaleHeight;
        }
    }

    @Test
    public void appliesAttributesInPriorityOrder() throws Exception {
        IXMLSceneAttribute text = new PTextAttribute();
        IXMLSceneAttribute layout = new PLayoutAttribute();
        IXMLSceneAttribute xmlFile = new PXmlFileAttribute();
        IXMLSceneAttribute image = new PImageAttribute();
        IXMLSceneAttribute selected = new PImageSelectedAttribute();
        List<IXMLSceneAttribute> attributes = new ArrayList<>(Arrays.asList(text, image, layout, selected, xmlFile));
        // Sorted with the comparator reversed, the five attributes come out as xmlFile, layout,
        // image_selected, text, image.
        Collections.sort(attributes, Collections.reverseOrder(new AttributeComparator()));
        assertEquals(Arrays.asList(xmlFile, layout, selected, text, image), attributes);

        // "image_selected" goes before "image", so the selected state finds its own image
        files.png("a.png", 2, 2).png("b.png", 4, 4);
        ImageView view = (ImageView) XMLSceneUtils.findXMLViewById(
                build("<view><imageview id='i' image='a.png' image_selected='b.png'/></view>").view, "i");
        // Unselected, the current drawable is a.png, 2 px wide; selecting the view switches it to
        // b.png, 4 px wide.
        assertEquals(2, view.getDrawable().getCurrent().getIntrinsicWidth());
        view.setSelected(true);
        assertEquals(4, view.getDrawable().getCurrent().getIntrinsicWidth());
    }

    @Test
    public void mergesXmlFileBeforeOtherAttributes() {
        files.file("part.xml", "<view backgroundColor='#0000ff' hidden='yes'><label id='inner' text='x'/></view>");
        // The label takes its content from part.xml, so it becomes a PCustomLayout holding the
        // part's label.
        BuildingResult result = build("<view><label id='host' xmlFile='part.xml' backgroundColor='#00ff00'/></view>");
        View host = XMLSceneUtils.findXMLViewById(result.view, "host");
        assertTrue(host instanceof PCustomLayout);
        assertNotNull(XMLSceneUtils.findXMLViewById(host, "inner"));
        // The host's own green backgroundColor wins over the part's blue, yet the part's
        // hidden='yes' still applies and makes the host INVISIBLE.
        assertEquals(0xff00ff00, ((android.graphics.drawable.ColorDrawable) host.getBackground()).getColor());
        assertEquals(View.INVISIBLE, host.getVisibility());
    }

    @Test
    public void skipsUnknownNamesAndFallsBack() {
        assertNull(XMLSceneAttributeFactory.getInstance().create("nope", "1"));
        // Name lookup is case-sensitive: Text has no implementation.
        assertFalse(XMLSceneAttributeFactory.getInstance().hasAttributeImplementationForName("Text"));
        assertNull(XMLSceneViewFactory.getInstance().getBuilder("nope"));

        BuildingResult result = build("<view><nope id='x'><label id='z'/></nope><label id='y' bogus='1' text='t'/></view>");
        // The unknown nope element and its label child are dropped, leaving only label y; the
        // unknown bogus attribute is ignored and its text still applies.
        assertEquals(1, ((ViewGroup) result.view).getChildCount());
        assertNull(XMLSceneUtils.findXMLViewById(result.view, "z"));
        assertEquals("t", ((TextView) XMLSceneUtils.findXMLViewById(result.view, "y")).getText().toString());

        // a scene file that cannot be read gives a plain view
        assertEquals(View.class, new LayoutFactory().createLayout(ctx, "missing.xml", files).view.getClass());
    }

    @Test
    public void buildsEachRegisteredElementKind() {
        // Each pair is a tag and the view class it must build; tags that differ only in case, such
        // as View and view, give different classes.
        Object[][] kinds = {{"View", View.class}, {"ScrollView", ScrollView.class},
                {"HorizontalScrollView", HorizontalScrollView.class}, {"FrameLayout", FrameLayout.class},
                {"scene", PCustomLayout.class}, {"navigationitem", PCustomLayout.class},
                {"navigationitemtitle", TextView.class}, {"barbuttonitem", Button.class}, {"view", PCustomLayout.class},
                {"RelativeLayout", PCustomLayout.class}, {"scrollview", ScrollView.class},
                {"linearLayout", LinearLayout.class}, {"grid", GridView.class}, {"label", TextView.class},
                {"imageview", ImageView.class}, {"textfield", EditText.class}, {"button", Button.class},
                {"tableview", ListView.class}, {"tableviewcell", PCustomLayout.class}, {"spinner-view", PProgressBar.class},
                {"border-view", PCustomLayout.class}, {"htmllabel", TextView.class}, {"tableviewheader", PCustomLayout.class}};
        for (Object[] kind : kinds) {
            // Each tag is built alone as the scene's root.
            View view = build("<" + kind[0] + "/>").view;
            assertTrue(kind[0] + " gave " + view, ((Class<?>) kind[1]).isInstance(view));
        }
    }
}
