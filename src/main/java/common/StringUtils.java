package common;

/**
 * String helpers of the note editor.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** The text with null read as empty and Windows/Mac line ends made "\n". */
    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("\r\n", "\n").replace('\r', '\n');
    }
}
