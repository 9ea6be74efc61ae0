package app.util6;

/**
 * Tells whether a text holds Chinese (Han) characters, the ones the pinyin search converts.
 */
public final class ChineseTextDetector {

    private ChineseTextDetector() {
    }

    public static boolean containsChinese(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }
}
