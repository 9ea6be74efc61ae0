/*
 * Static checks that decide whether an account uses OAuth and whether its access token counts as
 * present, plus lookups of the OAuth client id and secret. isOAuthEnabled needs a non-empty
 * account name, the configuration's per-account OAuth switch and a non-empty host URL for key
 * 11000. getClientId calls it before asking the config getter held by OAuthConfigFactory. The
 * account type string "oauth" is the marker compared in isOAuthAccount, isOAuthLoginType and
 * isAccessTokenValid.
 */
package com.alibaba.alimei.restfulapi.oauth;

import android.text.TextUtils;

import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.domain.CustomFeatureConfigHelper;
import com.alibaba.alimei.restfulapi.oauth.factory.OAuthConfigFactory;
import com.alibaba.alimei.restfulapi.support.ARFLogger;
import com.alibaba.alimei.restfulapi.support.Settings;
import com.alibaba.alimei.restfulapi.utils.StringUtils;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class OAuthHelper {

    /**
     * Checked at the top of every method: when AndroidInstantRuntime.support accepts the method's
     * id, the call goes to ipc$dispatch and that result is returned; otherwise the body below
     * runs.
     */
    private static transient IpChange $ipChange;

    private static final String TAG = OAuthHelper.class.getSimpleName();

    public static String getClientId(String str) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "416857727")) {
            return (String) change.ipc$dispatch("416857727", new Object[]{str});
        } else if (TextUtils.isEmpty(str) || !isOAuthEnabled(str)) {
            ARFLogger.e(TAG, StringUtils.getAppendString("getClientId null accountName: ", str));
            return null;
        } else {
            return OAuthConfigFactory.getAuthConfigGetter().getConfig(str).getClientId();
        }
    }

    public static String getClientSecret(String str) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1806819028")) {
            return (String) change.ipc$dispatch("1806819028", new Object[]{str});
        }
        // Only emptiness is checked here, not isOAuthEnabled, so a secret can be returned for an
        // account whose OAuth switch is off.
        return TextUtils.isEmpty(str) ? null : OAuthConfigFactory.getAuthConfigGetter().getConfig(str).getClientSecret();
    }

    public static boolean isAccessTokenValid(String str, boolean z, String str2, String str3, String str4) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1036351142")) {
            return ((Boolean) change.ipc$dispatch("1036351142", new Object[]{str, Boolean.valueOf(z), str2, str3, str4})).booleanValue();
        } else if (!z) {
            return !TextUtils.equals("oauth", str2) || !TextUtils.isEmpty(str4);
        } else if (isOAuthAccount(str, false, str2, str4) ? !TextUtils.isEmpty(str4) : !TextUtils.isEmpty(str3)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isOAuthAccount(String str, boolean z, String str2, String str3) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1186091915")) {
            return ((Boolean) change.ipc$dispatch("1186091915", new Object[]{str, Boolean.valueOf(z), str2, str3})).booleanValue();
        } else if (!z) {
            return TextUtils.equals(str2, "oauth");
        } else {
            if (TextUtils.equals(str2, "oauth")) {
                return true;
            }
            if (!TextUtils.isEmpty(str3)) {
                return true;
            }
            return false;
        }
    }

    public static boolean isOAuthEnabled(String str) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1292506511")) {
            return ((Boolean) change.ipc$dispatch("-1292506511", new Object[]{str})).booleanValue();
        } else if (TextUtils.isEmpty(str)) {
            ARFLogger.e(TAG, "isOAuthEnabled false for accountName empty");
            return false;
        } else if (!AlimeiResfulApi.getConfiguration().isOAuthEnable(str)) {
            ARFLogger.e(TAG, "isOAuthEnabled false for gray switch false");
            return false;
        } else if (!TextUtils.isEmpty(Settings.getHostUrl(str, 11000))) {
            return true;
        } else {
            // The URL is looked up a second time only for the log message; on this branch it is
            // empty.
            ARFLogger.e(TAG, StringUtils.getAppendString("isOAuthEnabled false sso url empty, url: ", Settings.getHostUrl(str, 11000)));
            return false;
        }
    }

    public static boolean isOAuthLoginEnabled(String str) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "339965372")) {
            return ((Boolean) change.ipc$dispatch("339965372", new Object[]{str})).booleanValue();
        } else if (TextUtils.isEmpty(str)) {
            ARFLogger.e(TAG, "isOAuthLoginEnabled false for accountName empty");
            return false;
        } else if (!CustomFeatureConfigHelper.isOAuthLoginEnable(str)) {
            ARFLogger.e(TAG, StringUtils.getAppendString("isOAuthLoginEnabled false"));
            return false;
        } else {
            return true;
        }
    }

    public static boolean isOAuthLoginType(String str) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "142847215")) {
            return ((Boolean) change.ipc$dispatch("142847215", new Object[]{str})).booleanValue();
        }
        // TextUtils.equals returns false for a null argument, so a null type is not OAuth.
        return TextUtils.equals(str, "oauth");
    }
}
