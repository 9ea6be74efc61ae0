package settingres;

import com.alibaba.cloudmail.R;

/**
 * Sizes of the "me" page (AliMeiSettingsFragment).
 */
public final class ResDimen {
    public static final int titleTextSize = R.dimen.settings_me_title_text_size;

    private ResDimen() {
    }
}
