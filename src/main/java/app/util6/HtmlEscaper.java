/*
 * Escapes &, <, > and " as HTML entities and turns line breaks into <br>. Each of "\r\n", a lone
 * "\n" and a lone "\r" counts as one break, and null input gives null.
 */
package app.util6;

public class HtmlEscaper {

    public static String escapeHtml(String str) {
        if (str == null) {
            return null;
        }

        int lengh = str.length();
        StringBuffer dest = new StringBuffer();
        // a '\r' is held back and written as <br> before the next character, unless that is '\n'
        boolean lastWasBlankChar = false;
        // Tracing "a\r\rb": the first '\r' sets the flag, the second writes <br> for it and stays
        // pending, and 'b' flushes it, giving "a<br><br>b".
        for (int i = 0; i < lengh; i++) {
            char c = str.charAt(i);
            // Every case except '\n' and '\r' first flushes a pending '\r', so each break lands
            // before the character that followed it.
            switch (c) {
                case '<':
                    if (lastWasBlankChar) {
                        lastWasBlankChar = false;
                        dest.append("<br>");
                    }
                    dest.append("&lt;");
                    break;
                case '>':
                    if (lastWasBlankChar) {
                        lastWasBlankChar = false;
                        dest.append("<br>");
                    }
                    dest.append("&gt;");
                    break;
                case '&':
                    if (lastWasBlankChar) {
                        lastWasBlankChar = false;
                        dest.append("<br>");
                    }

                    dest.append("&amp;");
                    break;
                case '"':
                    if (lastWasBlankChar) {
                        lastWasBlankChar = false;
                        dest.append("<br>");
                    }
                    dest.append("&quot;");
                    break;
                // Clearing the flag here makes "\r\n" produce one <br> rather than two.
                case '\n':
                    dest.append("<br>");
                    lastWasBlankChar = false;
                    break;
                case '\r':
                    if (lastWasBlankChar) {
                        dest.append("<br>");
                    }
                    lastWasBlankChar = true;
                    break;
                default:
                    if (lastWasBlankChar) {
                        lastWasBlankChar = false;
                        dest.append("<br>");
                    }
                    dest.append(c);
            }
        }
        // A '\r' at the very end has no later character to flush it, so it is written here.
        if (lastWasBlankChar) {
            dest.append("<br>");
        }
        return dest.toString();
    }
}
