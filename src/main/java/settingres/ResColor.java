package settingres;

import com.alibaba.cloudmail.R;

/**
 * Colours of the "me" page (AliMeiSettingsFragment).
 */
public final class ResColor {
    public static final int titleText = R.color.settings_me_title_text;
    public static final int feedbackTheme = R.color.settings_help_page;

    private ResColor() {
    }
}
