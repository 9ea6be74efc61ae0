package app.util2;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

/**
 * Marks every occurrence of a search key in a text with the highlight colour, for search result
 * rows. A null text gives null; an empty key gives the text unmarked.
 */
public final class TextHighlighter {

    public static final int HIGHLIGHT_COLOR = Color.rgb(0x1E, 0x88, 0xE5);

    private TextHighlighter() {
    }

    public static CharSequence highlight(String text, String key) {
        return highlight(text, key, false);
    }

    public static CharSequence highlightWithFlag(String text, String key, boolean caseSensitive) {
        return highlight(text, key, caseSensitive);
    }

    /**
     * @param caseSensitive false matches the key in any letter case
     */
    public static CharSequence highlight(String text, String key, boolean caseSensitive) {
        if (text == null || TextUtils.isEmpty(key)) {
            return text;
        }
        String source = caseSensitive ? text : text.toLowerCase(Locale.ROOT);
        String target = caseSensitive ? key : key.toLowerCase(Locale.ROOT);
        SpannableString result = new SpannableString(text);
        int from = source.indexOf(target);
        while (from >= 0) {
            result.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), from, from + target.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = source.indexOf(target, from + target.length());
        }
        return result;
    }
}
