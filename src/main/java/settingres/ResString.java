package settingres;

import com.alibaba.cloudmail.R;

/**
 * Messages of the IMAP sign-in screen (ImapSettingActivity).
 */
public final class ResString {
    public static final int loginSuccess = R.string.imapLoginSuccess;
    public static final int loginFailed = R.string.loginFailed;

    private ResString() {
    }
}
