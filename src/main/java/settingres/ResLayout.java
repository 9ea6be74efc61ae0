package settingres;

import com.alibaba.cloudmail.R;

/**
 * Layout of the IMAP sign-in screen (ImapSettingActivity).
 */
public final class ResLayout {
    public static final int imapSetting = R.layout.imap_setting;

    private ResLayout() {
    }
}
