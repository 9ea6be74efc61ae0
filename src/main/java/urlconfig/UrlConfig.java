package urlconfig;

/**
 * Addresses of the web pages that the "me" page opens.
 */
public final class UrlConfig {

    private UrlConfig() {
    }

    /** The web page of the list's web entry: the index of the help site the feedback page is on. */
    public static String getWebviewUrl() {
        return "https://mailhelp.example/android/index.htm";
    }
}
