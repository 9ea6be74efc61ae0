package support;

/** Theme attributes the login screens read their colours from. */
public final class ThemeColors {
    /** The status bar takes the theme's dark primary colour. */
    public static final int statusBarColor = android.R.attr.colorPrimaryDark;

    private ThemeColors() {
    }
}
