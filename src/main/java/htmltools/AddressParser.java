package htmltools;

/**
 * Html helpers of the note detail page.
 */
public final class AddressParser {

    private AddressParser() {
    }

    /**
     * The note body ready for the web view: a missing body shows as an empty page, and a body
     * that is only a fragment is put in an html/body frame.
     */
    public static String formatHtml(String html) {
        if (html == null) {
            return "";
        }
        if (html.toLowerCase().contains("<html")) {
            return html;
        }
        return "<html><body>" + html + "</body></html>";
    }
}
