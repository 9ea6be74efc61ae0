package app.anr.style;

/**
 * The colours, text sizes and background of an action bar, as resource ids; read by ActionBarView.
 */
public interface ActionBarStyle {

    /** A color resource id. */
    int getLeftButtonTextColor();

    /** A dimen resource id. */
    int getLeftButtonTextSize();

    /** A dimen resource id. */
    int getSubtitleTextSize();

    /** A color resource id. */
    int getDividerColor();

    /** A dimen resource id. */
    int getInputTextSize();

    /** A color resource id. */
    int getOpsTextColor();

    /** A dimen resource id. */
    int getOpsTextSize();

    /** A drawable resource id. */
    int getBackground();

    /** A color resource id. */
    int getTitleColor();

    /** A color resource id. */
    int getSubtitleTextColor();

    /** A color resource id. */
    int getRightButtonTextColor();

    boolean isDividerShown();

    /** A color resource id. */
    int getInputHintColor();

    /** A dimen resource id. */
    int getRightButtonTextSize();

    /** A color resource id. */
    int getInputTextColor();

    /** A dimen resource id. */
    int getTitleTextSize();
}
