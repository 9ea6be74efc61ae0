package app.account.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.alimei.sdk.api.SettingApi;

import app.account4.AlimeiSdkProxy;
import app.account4.MailFacade;

/**
 * Per-account translation settings of the mail screens: the default target language and the
 * translate hint switch (both kept by the account's SettingApi, filled from the server's user
 * settings), and whether hiding the hint still asks for confirmation (kept here).
 */
public final class AccountNameUtils {

    private static final String PREFS_NAME = "mail_translate_hint";

    private static final String KEY_CONFIRM_HIDE = "confirm_hide_";

    private AccountNameUtils() {
    }

    private static SettingApi getSettingApi(String accountName) {
        return MailFacade.getSettingApi(accountName);
    }

    /**
     * Translation goes through the mail server's translate API, so accounts of the IMAP adapter
     * (common accounts) have none.
     */
    public static boolean isTranslateSupported(String accountName) {
        return !AlimeiSdkProxy.isCommonAccount2(accountName);
    }

    /**
     * The language mails are translated into; "" when none is set.
     */
    public static String getDefaultTargetLanguage(String accountName) {
        SettingApi settingApi = getSettingApi(accountName);
        String language = settingApi != null ? settingApi.getMailTranslateDefaultLanguage(accountName) : null;
        return language != null ? language : "";
    }

    /**
     * True when the user turned the translate hint off.
     */
    public static boolean isTranslateHintDisabled(String accountName) {
        SettingApi settingApi = getSettingApi(accountName);
        return settingApi != null && !settingApi.getMailTranslateSwitchHintEnable(accountName);
    }

    /**
     * Whether hiding the hint asks first; true until the user ticks "never ask" (removeAccount).
     */
    public static boolean shouldConfirmHide(String accountName) {
        return getPreferences().getBoolean(KEY_CONFIRM_HIDE + accountName, true);
    }

    /**
     * Takes the account off the accounts asked before the hint is hidden.
     */
    public static void removeAccount(String accountName) {
        getPreferences().edit().putBoolean(KEY_CONFIRM_HIDE + accountName, false).apply();
    }

    private static SharedPreferences getPreferences() {
        return MailFacade.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
