/*
 * Static helpers that turn attribute strings from scene XML into values: booleans, dimensions in
 * pixels, percentages or @ resource references, and two-part values written in braces. They also
 * check for the full-screen keywords and set a view background through the API suited to the
 * Android version. The brace parser relies on the private neighbour lookups, which skip whitespace
 * in both directions, so a lone @ is recognised even with spaces around it.
 */
package co.midalor.xmlscene.attr;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import co.midalor.xmlscene.attr.dimention.PDimension;
import co.midalor.xmlscene.attr.impl.PSizeAttribute;

public class AttrUtil {

    /**
     * The constant names are the accepted spellings: parseBoolean compares them with the
     * upper-cased input, so "yes", "No" and "TRUE" all match.
     */
    public enum BooleanValues {
        TRUE(true),
        FALSE(false),
        YES(true),
        NO(false);

        private BooleanValues(boolean value) {
            this.value = value;
        }

        private final boolean value;
    }

    private static final int ZERO_VALUE = 0;
    private static final char AT_CHAR = '@';
    private static final char PERCENT_CHAR = '%';
    private static final char OPEN_BRACE_CHAR = '{';
    private static final char CLOSE_BRACE_CHAR = '}';
    private static final char COMMA_CHAR = ',';
    private static final String HUNDRED_PERCENT_STRING = "100%";
    /**
     * One shared size attribute set up once with "-1,-1"; -1 is the value of Android's
     * LayoutParams.MATCH_PARENT.
     */
    public static final PSizeAttribute MATCH_PARENT_SIZE_ATTRIBUTE = new PSizeAttribute() {
        {
            setupValue("-1,-1");
        }
    };
    /**
     * API 16 is where View.setBackground appeared; below it setViewBackground falls back to
     * setBackgroundDrawable.
     */
    private static final int JELLY_BEAN_API_VERSION_NUMBER = 16;

    public static final String FULL_SCREEN_VALUE = "fullscreen";
    public static final String FULL_VALUE = "full";

    /**
     * Returns the first non-whitespace character after currentIndex, or the NUL char when only
     * whitespace follows; in "@ ,x" from index 0 it returns ','.
     */
    private static char getNextChar(String source, int currentIndex) {
        char result = '\0';

        int limit = source.length();

        for (int i = currentIndex + 1; i < limit; i++) {
            char c = source.charAt(i);
            if (!isWhiteSpace(c)) {
                result = c;
                break;
            }
        }

        return result;
    }

    /**
     * Mirror of getNextChar, scanning backwards toward index 0.
     */
    private static char getPreviousChar(String source, int currentIndex) {
        char result = '\0';

        for (int i = currentIndex - 1; i >= 0; i--) {
            char c = source.charAt(i);
            if (!isWhiteSpace(c)) {
                result = c;
                break;
            }
        }

        return result;
    }

    /**
     * The first test matches the exact text without converting it, the second ignores case, so
     * "FullScreen" also counts; value must not be null.
     */
    public static boolean isFullScreenValue(CharSequence value) {
        return FULL_SCREEN_VALUE.equals(value) || FULL_SCREEN_VALUE.equalsIgnoreCase(value.toString());
    }

    public static boolean isFullValue(CharSequence value) {
        return FULL_VALUE.equalsIgnoreCase(value.toString());
    }

    /**
     * Character.isWhitespace excludes no-break spaces while isSpaceChar includes them, so both
     * checks together treat every Unicode space as blank.
     */
    private static boolean isWhiteSpace(int codePoint) {
        return Character.isWhitespace(codePoint) || Character.isSpaceChar(codePoint);
    }

    /**
     * Null or empty input gives false and a BooleanValues word gives its value. Any other numeric
     * text is true unless it is zero, so "0.0" gives false and "2" gives true, and any other text
     * gives true.
     */
    public static boolean parseBoolean(String v) {
        boolean result = false;

        if (!TextUtils.isEmpty(v)) {
            // Пытаемся определить значение как boolean
            for (BooleanValues bv : BooleanValues.values()) {
                if (bv.name().equals(v.toUpperCase())) {
                    return bv.value;
                }
            }

            // Если все же не получилось (v не является одним из значений BooleanValues),
            // то пытаемся интерпретировать значение как число
            try {
                float floatResult = Float.parseFloat(v);
                result = floatResult != 0;
            } catch (NumberFormatException e) {
                // v не является числом, значит результат будет равен true
                result = true;
            }
        }

        return result;
    }

    // должно находиться в одном из форматов:
    // 1. количество какого-либо (в px)
    // 2. количество какого-либо %
    // 3. @<id resource>
    public static PDimension parseDimension(PDimension.DimensionType type, String s) {
        // Blank input gives a PDimension with only its type set. Otherwise the trimmed text may
        // start with @ and end with %, and both are stripped before parsing: "@50%" yields 50 with
        // both the percentage and resource flags true, while "@" alone yields 0.
        PDimension result = null;

        if (TextUtils.isEmpty(s) || TextUtils.isEmpty(s.trim())) {
            result = new PDimension(type);
            return result;
        }

        String value = s.trim();
        int valueLength = value.length();

        int startIndex = 0;
        int endIndex = valueLength;
        float tempValue = ZERO_VALUE;
        boolean isPercentage = false;
        boolean isResource = false;

        // Определяем является ли это значение ссылкой на ресурс
        if (value.charAt(startIndex) == AT_CHAR) {
            isResource = true;
            startIndex += 1;
        }

        // помещаем во временное значение только числовую часть
        if (value.charAt(endIndex - 1) == PERCENT_CHAR) {
            // значение является процентами
            isPercentage = true;
            endIndex -= 1;
        }
        value = value.substring(startIndex, endIndex);

        // пытаемся искомое значение преобразовать в число.
        // в случае, если полученный текст не является числом, значение остается равным 0.
        try {
            tempValue = Float.parseFloat(value);
        } catch (NumberFormatException e) {
        }

        result = new PDimension(type, tempValue, isPercentage, isResource);

        return result;
    }

    /**
     * Splits a braced pair at its top-level comma, drops all whitespace and keeps nested braced
     * parts whole. "{{1,2},{3,4}}" gives ("{1,2}", "{3,4}"). Null is returned for empty input or
     * when no top-level comma exists.
     */
    public static Pair<String, String> parseStringPairInBraces(String s) {
        Pair<String, String> result = null;

        if (TextUtils.isEmpty(s)) {
            return result;
        }

        // Only one outer brace is removed from each side, so the inner pairs keep theirs and are
        // tracked by openBraceCount.
        String originalValue = removeBraces(s);
        int valueLength = originalValue.length();

        String firstValue = null;

        StringBuilder valueBuilder = new StringBuilder(valueLength);
        StringBuilder secondValueBuilder = null;
        int openBraceCount = 0;

        for (int i = 0; i < valueLength; i++) {
            char curChar = originalValue.charAt(i);
            if (!isWhiteSpace(curChar)) {
                if (curChar == OPEN_BRACE_CHAR) {
                    openBraceCount++;
                }

                // Decrementing only above zero keeps the depth from going negative on an unmatched
                // closing brace.
                if (curChar == CLOSE_BRACE_CHAR && openBraceCount > 0) {
                    openBraceCount--;
                }

                if (curChar == AT_CHAR) {
                    char previousChar = getPreviousChar(originalValue, i);
                    char nextChar = getNextChar(originalValue, i);

                    // An @ standing alone as a whole item, with only a comma, a brace or a string
                    // end beside it, becomes "100%". For "{@, 50%}", removeBraces leaves "@, 50%",
                    // the @ at index 0 has ',' as its next non-space char, and the pair comes out
                    // as ("100%", "50%").
                    boolean loneAtStart = (i == 0 && nextChar == COMMA_CHAR);
                    boolean loneAtEnd = (i == originalValue.length() - 1 && previousChar == COMMA_CHAR);
                    boolean loneAfterOpenBrace = (previousChar == OPEN_BRACE_CHAR && nextChar == COMMA_CHAR);
                    boolean loneBeforeCloseBrace = (previousChar == COMMA_CHAR && nextChar == CLOSE_BRACE_CHAR);

                    if (loneAtStart || loneAtEnd || loneAfterOpenBrace || loneBeforeCloseBrace) {
                        valueBuilder.append(HUNDRED_PERCENT_STRING);
                    } else {
                        valueBuilder.append(curChar);
                    }
                } else if (curChar == COMMA_CHAR && openBraceCount == 0) {
                    firstValue = valueBuilder.toString();
                    // the rest of the characters go into the second value
                    valueBuilder = new StringBuilder(valueLength - i);
                    secondValueBuilder = valueBuilder;
                } else {
                    valueBuilder.append(curChar);
                }
            }
        }

        if (secondValueBuilder == null) {
            return result;
        }

        result = new Pair<String, String>(firstValue, secondValueBuilder.toString());

        return result;
    }

    /**
     * Strips at most one leading { and one trailing }, each checked on its own, so "{a" gives "a"
     * and "{}" gives an empty string; null or empty input gives null.
     */
    public static String removeBraces(String s) {
        String result = null;

        if (TextUtils.isEmpty(s)) {
            return result;
        }

        int start = 0;
        int end = s.length();

        if (s.charAt(0) == OPEN_BRACE_CHAR) {
            start++;
        }

        if (s.charAt(end - 1) == CLOSE_BRACE_CHAR) {
            end--;
        }

        result = s.substring(start, end);

        return result;
    }

    @SuppressLint("NewApi")
    public static void setViewBackground(View view, Drawable drawable) {
        // A null view is ignored, so callers need no check of their own.
        if (view == null) {
            return;
        }

        if (Build.VERSION.SDK_INT < JELLY_BEAN_API_VERSION_NUMBER) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }
}
