package ui;

/** Theme attributes of the login screen's colours. */
public final class Colors {
    /** The login screen's status bar takes the theme's status bar colour. */
    public static final int status_bar = android.R.attr.statusBarColor;

    private Colors() {
    }
}
