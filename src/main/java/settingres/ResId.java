/*
 * Maps the view ids of two settings screens to the app's R ids, so those screens use short names
 * instead of layout ids.
 */
package settingres;

import com.alibaba.cloudmail.R;

/**
 * Ids of the IMAP sign-in screen's views (ImapSettingActivity).
 */
public final class ResId {
    public static final int imapEmail = R.id.imapEmail;
    public static final int imapPassword = R.id.imapPassword;
    public static final int imapServer = R.id.imapServer;
    public static final int imapPort = R.id.imapPort;
    public static final int imapSsl = R.id.imapSsl;
    public static final int imapSecondary = R.id.imapSecondary;
    public static final int imapTertiary = R.id.imapTertiary;
    public static final int imapOption = R.id.imapOption;
    public static final int loginButton = R.id.loginButton;
    // The "me" page (AliMeiSettingsFragment).
    public static final int settingsList = R.id.list_view;
    public static final int titleText = R.id.titleText;
    public static final int titleBarSubText = R.id.titleBarSubText;
    /**
     * Several names differ from their R ids, such as profileAvatar for R.id.badge and settingsList
     * for R.id.list_view, so search by the R name when editing layouts.
     */
    public static final int profileAvatar = R.id.badge;
    public static final int profileNickName = R.id.alm_settings_personal_name;
    public static final int profileAccountName = R.id.alm_settings_personal_address;

    private ResId() {
    }
}
