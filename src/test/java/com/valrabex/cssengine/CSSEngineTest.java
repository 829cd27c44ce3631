/*
 * Checks how CSSEngine parses CSS from text or streams and styles a view hierarchy. It covers id,
 * element and universal selectors, precedence, inheritance of text attributes, length units and
 * colour values. Views are matched by an id stored in a tag, and font sizes pass through the
 * engine's screen scaling. The engine's assets context is static, so it is reset after each test.
 */
package com.valrabex.cssengine;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.midalor.sdk.R;

import com.valrabex.cssengine.attribute.CSSDimension;
import com.valrabex.cssengine.util.ColorUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CSSEngineTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Clears the static font lookup so that a lookup set by one test does not reach the next.
        CSSEngine.setAssetsContext(null);
    }

    private <T extends View> T add(ViewGroup parent, T view, String xmlId) {
        // The engine matches "#id" selectors against this tag, not against the view's resource id.
        view.setTag(R.id.xml_scene_view_id_tag_key, xmlId);
        if (parent != null) {
            parent.addView(view);
        }
        return view;
    }

    /** Font sizes are scaled by the shorter screen side over the design height, then the text scale. */
    private float scaled(float size) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return size * Math.min(metrics.widthPixels, metrics.heightPixels) / CSSEngine.fixedScaleHeight
                * CSSEngine.textScaleHeight;
    }

    @Test
    public void stylesSceneFromCss() throws Exception {
        final List<String> fontsAsked = new ArrayList<String>();
        CSSEngine.setAssetsContext((ctx, name, style) -> {
            fontsAsked.add(name);
            // Returning null for an unknown family makes the engine try the next family in the
            // list.
            return "serif".equals(name) ? Typeface.SERIF : null;
        });
        LinearLayout panel = add(null, new LinearLayout(context), "panel");
        TextView title = add(panel, new TextView(context), "title");
        TextView hint = add(panel, new TextView(context), "hint");
        View spacer = add(panel, new View(context), "spacer");
        String css = "/* login scene */\n"
                + "#panel { color: navy; font-family: \"Missing\", serif; }\n"
                + "#title { font-size: 20px; margin: 8px; padding-left: 5px }\n"
                + "#hint { color: #336699; visibility: hidden; }\n"
                + "#spacer { display: none; }\n";
        CSSEngine engine = new CSSEngine();
        engine.parse(new ByteArrayInputStream(css.getBytes(StandardCharsets.UTF_8)));
        engine.applyToHierarchy(panel);

        // Navy set on the panel is inherited by the title, while the hint's own colour overrides
        // it.
        assertEquals(0xFF000080, title.getCurrentTextColor());
        assertEquals(0xFF336699, hint.getCurrentTextColor());
        assertSame(Typeface.SERIF, title.getTypeface());
        // The family name reaches the lookup lowercased.
        assertEquals("missing", fontsAsked.get(0));
        assertEquals(scaled(20), title.getTextSize(), 0.01f);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) title.getLayoutParams();
        // A one-value margin sets all four sides.
        assertArrayEquals(new int[]{8, 8, 8, 8}, new int[]{lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin});
        assertEquals(5, title.getPaddingLeft());
        // visibility: hidden maps to INVISIBLE and display: none maps to GONE; the panel keeps the
        // default.
        assertEquals(View.INVISIBLE, hint.getVisibility());
        assertEquals(View.GONE, spacer.getVisibility());
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void lengthsParseByUnit() {
        // Each pair is an input and its expected result against a reference of 400. Percentages
        // and em scale by the reference (1.5em gives 600), px and bare numbers pass through, and
        // center and bottom give half and all of it. auto, left and unknown words give 0, and auto
        // is matched regardless of case.
        String[][] cases = {
                {"50%", "200"}, {"12px", "12"}, {"1.5em", "600"}, {"7", "7"}, {"auto", "0"},
                {"AUTO", "0"}, {"left", "0"}, {"center", "200"}, {"bottom", "400"}, {"wide", "0"}};
        for (String[] c : cases) {
            CSSDimension dimension = new CSSDimension();
            dimension.setupValue(c[0]);
            assertEquals(c[0], Float.parseFloat(c[1]), dimension.calcValue(400), 0.001f);
        }
        CSSDimension auto = new CSSDimension();
        auto.setupValue("auto");
        // auto keeps its keyword as the value.
        assertEquals("auto", auto.getValue());
    }

    @Test
    public void relativeLengthsResolveAgainstParentAndZeroKeepsValue() {
        FrameLayout parent = add(null, new FrameLayout(context), "parent");
        TextView child = add(parent, new TextView(context), "child");
        ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).topMargin = 7;
        // Lays the parent out at 400 by 200 so that percentages have sizes to resolve against.
        parent.layout(0, 0, 400, 200);
        CSSEngine engine = new CSSEngine();
        engine.parse("#child { padding-left: 50%; padding-bottom: 10%; margin-top: 0; margin-left: 3px;"
                + " font-size: 1.5em }");
        engine.applyToHierarchy(child);

        // 50% of the parent width of 400 is 200, and 10% for the bottom padding gives 20, so
        // vertical padding resolves against the parent height of 200.
        assertEquals(200, child.getPaddingLeft());
        assertEquals(20, child.getPaddingBottom());
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        // A zero margin leaves the preset 7 in place, while 3px is applied.
        assertEquals(7, lp.topMargin);
        assertEquals(3, lp.leftMargin);
        // 1.5em gives 21 before scaling, so em resolves against 14 here.
        assertEquals(scaled(21), child.getTextSize(), 0.01f);
    }

    @Test
    public void colorsByNameAndValue() {
        TextView view = add(null, new TextView(context), "v");
        String[][] cases = {
                {"Teal", "#FF008080"}, {"#336699", "#FF336699"}, {"#80336699", "#80336699"},
                {"#369", "#FFFFFFFF"}, {"rgb(1,2,3)", "#FFFFFFFF"}, {"", "#FFFFFFFF"}};
        // The same view is reused, so the white results show that an unsupported form (3-digit
        // hex, rgb() or empty) sets white rather than leaving the previous colour.
        for (String[] c : cases) {
            CSSEngine engine = new CSSEngine();
            engine.parse("#v { color: " + c[0] + " }");
            engine.applyToHierarchy(view);
            // Names match regardless of case; six-digit hex gets full alpha, and eight-digit hex
            // keeps its own.
            assertEquals(c[0], Color.parseColor(c[1]), view.getCurrentTextColor());
        }
        // The name table is the platform's.
        for (Map.Entry<String, Integer> entry : ColorUtils.sColorNameMap.entrySet()) {
            assertEquals(entry.getKey(), Color.parseColor(entry.getKey()), entry.getValue().intValue());
        }
        // The table has 23 names, and each equals the platform's parse of that name.
        assertEquals(23, ColorUtils.sColorNameMap.size());
    }

    @Test
    public void selectorsMatchByIdElementAndPrecedence() {
        LinearLayout root = add(null, new LinearLayout(context), "root");
        TextView a = add(root, new TextView(context), "a");
        TextView b = add(root, new TextView(context), "b");
        TextView c = add(root, new TextView(context), "c");
        Button button = add(root, new Button(context), "button");
        CSSEngine engine = new CSSEngine();
        // A misspelt property and a property with no value are skipped without affecting the rest
        // of the rule.
        engine.parse("#a { colour: black; color: red; width }\n"
                + "* { color: yellow }\n"
                + "TextView { color: blue }\n"
                + ".note, #x #y { color: black }\n"
                + "textview { color: green }\n"
                + "/* #b { color: black } */ #b, #c { color: olive }");
        // A second parse adds to the existing rules, and its #c rule overrides the earlier group.
        engine.parse("#c { color: maroon }");
        engine.applyToHierarchy(root);

        // An id rule beats the element and universal rules on a, b and c.
        assertEquals(Color.RED, a.getCurrentTextColor());
        // The commented-out rule has no effect; b takes olive from the grouped selector.
        assertEquals(0xFF808000, b.getCurrentTextColor());
        assertEquals(0xFF800000, c.getCurrentTextColor());
        // The Button ends up with the universal rule's yellow, so neither TextView selector
        // applies to it here.
        assertEquals(Color.YELLOW, button.getCurrentTextColor());
    }

    @Test
    public void inheritableAttributesPassToDescendants() {
        LinearLayout outer = add(null, new LinearLayout(context), "outer");
        LinearLayout middle = add(outer, new LinearLayout(context), "middle");
        TextView inner = add(middle, new TextView(context), "inner");
        TextView own = add(middle, new TextView(context), "own");
        CSSEngine engine = new CSSEngine();
        engine.parse("#outer { color: red; font-size: 10px; padding: 9px; visibility: hidden }"
                + " #own { color: blue }");

        // Styling only inner still draws colour and font size from the ancestor's rule, but
        // padding and visibility stay on the element they are set for; outer itself is not styled
        // yet.
        engine.applyToHierarchy(inner);
        assertEquals(Color.RED, inner.getCurrentTextColor());
        assertEquals(scaled(10), inner.getTextSize(), 0.01f);
        assertEquals(0, inner.getPaddingLeft());
        assertEquals(View.VISIBLE, inner.getVisibility());
        assertEquals(0, outer.getPaddingLeft());

        engine.applyToHierarchy(outer);
        assertEquals(9, outer.getPaddingLeft());
        // Padding is not inherited by middle.
        assertEquals(0, middle.getPaddingLeft());
        assertEquals(Color.BLUE, own.getCurrentTextColor());
        // own keeps its own colour but inherits the font size.
        assertEquals(scaled(10), own.getTextSize(), 0.01f);
    }
}
