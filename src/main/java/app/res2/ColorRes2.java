/*
 * Maps the settings screens' colours to resource ids. A reader resolves each one through a
 * Context, so the current theme and night mode apply.
 */
package app.res2;

import com.alibaba.cloudmail.R;

/** Colours of the settings screens. */
public final class ColorRes2 {

    public static final int accent = R.color.accent;
    public static final int colorDanger = R.color.settings_danger;
    public static final int colorPrimary = R.color.settings_primary;
    public static final int helpPageColor = R.color.settings_help_page;
    public static final int pageBackground = R.color.settings_page_background;

    private ColorRes2() {
    }
}
