package settingres;

import com.alibaba.cloudmail.R;

/**
 * Messages of the IMAP sign-in screen (ImapSettingActivity).
 */
public final class ResString {
    public static final int loginSuccess = R.string.imapLoginSuccess;
    public static final int loginFailed = R.string.loginFailed;
    // The "me" page (AliMeiSettingsFragment).
    public static final int settingsTitle = R.string.more_label;
    public static final int networkUnavailable = R.string.settings_network_unavailable;

    private ResString() {
    }
}
