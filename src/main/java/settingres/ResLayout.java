package settingres;

import com.alibaba.cloudmail.R;

/**
 * Layout of the IMAP sign-in screen (ImapSettingActivity).
 */
public final class ResLayout {
    public static final int imapSetting = R.layout.imap_setting;
    // The "me" page (AliMeiSettingsFragment).
    public static final int settingsFragment = R.layout.mine_activity;
    public static final int settingsProfileHeader = R.layout.alm_personal_info;

    private ResLayout() {
    }
}
