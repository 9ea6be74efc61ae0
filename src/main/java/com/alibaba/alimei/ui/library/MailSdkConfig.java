/*
 * Answers the mail SDK's AppInfoProvider queries for this app. The constructor stores two API
 * domains, a client id and an auto-login extra, then fills the feature switch list that
 * isGaeaConfigOpen checks. Several answers are fixed constants or null regardless of the account
 * passed. Others are read on each call from AliMailSDK, AliMailMainInterface, AppUtils or the
 * network helpers, so they reflect the current app state. setUserUid is the one method that acts
 * outward: it sends a local broadcast asking for the account list to update.
 */
package com.alibaba.alimei.ui.library;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util2.AppUtils;
import app.util2.LanguageUtil;
import account.AccountBroadcastActions;
import filepath.DefaultFilePathInvoker;
import com.alibaba.alimei.framework.FilePathInvoker;
import com.alibaba.alimei.maininterface.library.AliMailMainInterface;
import com.alibaba.alimei.restfulapi.support.Settings;
import foldable.LayoutBreakpoints;
import app.account.util.UrlCodecUtils;
import app.util4.NetworkUtils2;
import app.account4.AlimeiSdkProxy;
import app.account.api.AppInfoProvider;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

public class MailSdkConfig implements AppInfoProvider {

    private String publicApiDomain;
    private String clientId;
    private String privateApiDomain;
    private Object autoLoginExtraInfo;
    /**
     * Created with the instance and returned unchanged by getFilePathInvoker.
     */
    private FilePathInvoker filePathInvoker = new DefaultFilePathInvoker();
    /**
     * Names in this list take the caller's default in isGaeaConfigOpen; every name not in it
     * reports on.
     */
    private List<String> featureSwitches = new ArrayList<>();

    public MailSdkConfig(String publicApiDomain, String clientId, String privateApiDomain, Object autoLoginExtraInfo) {
        this.publicApiDomain = publicApiDomain;
        this.clientId = clientId;
        this.privateApiDomain = privateApiDomain;
        this.autoLoginExtraInfo = autoLoginExtraInfo;
        // Runs in the constructor so the switch list is filled before any isGaeaConfigOpen call
        // can read it.
        registerFeatureSwitches();
    }

    private void registerFeatureSwitches(){
        featureSwitches.add("enable_info_level_trace");
        featureSwitches.add("fix_self_send_mail_conversation_enable");
    }
    @Override
    public void setUserUid(String userUid) {
        Intent intent = new Intent(AccountBroadcastActions.ACTION_UPDATE_ACCOUNT_LIST);
        // A null or empty uid still sends the broadcast, only without the account id extra.
        if (!TextUtils.isEmpty(userUid)) {
            intent.putExtra("extra_account_id", userUid);
        }
        // The broadcast is local, so it reaches only receivers registered with
        // LocalBroadcastManager on the SDK context.
        LocalBroadcastManager.getInstance(AliMailSDK.getContext()).sendBroadcast(intent);
    }

    // Resolves the host to its address, falling back to the given value.
    @Override
    public String getAccountToken(String accountName) {
        try {
            // On UnknownHostException the stack trace is printed and the input is returned
            // unchanged.
            return InetAddress.getByName(accountName).getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return accountName;
    }

    @Override
    public boolean isSignEnabled(String accountName) {
        // The account is ignored; request signing follows the single global mail config.
        return AliMailSDK.getMailConfig().isEnableReqSign();
    }

    @Override
    public String getDeviceModel() {
        String versionName = AppUtils.getVersionName(AliMailSDK.getContext());
        // Returns the app's version name, or "0.0.0" when that name is null or empty.
        return TextUtils.isEmpty(versionName) ? "0.0.0" : versionName;
    }

    @Override
    public String getServerUrl(String userUid) {
        // getServerUrl and getFileDirectory both return the URL-encoded uid.
        return UrlCodecUtils.encode(userUid);
    }

    @Override
    public String getFileDirectory(String userUid) {
        return UrlCodecUtils.encode(userUid);
    }

    @Override
    public String getTokenUrl(String accountName) {
        // Every account gets the same public domain passed to the constructor.
        return this.publicApiDomain;
    }

    @Override
    public String getPublicApiDomain(String accountName) {
        return null;
    }

    @Override
    public String getAppVersion() {
        return "11";
    }

    @Override
    public boolean isFirstAccountDefault() {
        return true;
    }

    // Only registered switches use the given default; all others are on.
    @Override
    public boolean isGaeaConfigOpen(String fsName, boolean defValue) {
        // With "enable_info_level_trace" and a default of false the result is false. With an
        // unlisted name, or a null or empty one, it is true whatever the default.
        if (!TextUtils.isEmpty(fsName) && featureSwitches.contains(fsName)) {
            return defValue;
        }
        return true;
    }

    @Override
    public boolean isOAuthEnable(String email) {
        // OAuth counts as enabled only when Settings yields a non-empty host URL for this email
        // and 11000.
        return !TextUtils.isEmpty(Settings.getHostUrl(email, 11000));
    }

    @Override
    public boolean isPadOrFoldDevice() {
        return LayoutBreakpoints.isResponsiveLayoutEnabled(AliMailSDK.getContext());
    }

    @Override
    public boolean isPublicCloud(String accountName) {
        return true;
    }

    @Override
    public boolean isSupportIpv6() {
        return AliMailMainInterface.getInterfaceImpl().isIpv6Support();
    }

    @Override
    public Object getAutoLoginExtraInfo() {
        return autoLoginExtraInfo;
    }

    @Override
    public String getClientId(String accountName) {
        return clientId;
    }

    @Override
    public String getClientSecret(String accountName) {
        return AliMailMainInterface.getInterfaceImpl().getClientSecretId(accountName);
    }

    @Override
    public String getDingtalkSessionId() {
        return null;
    }

    /**
     * The key is ignored, so callers always get their own default back.
     */
    @Override
    public String getGaeaConfigValue(String key, String def) {
        return def;
    }

    @Override
    public String getLanguage() {
        return AppUtils.getLanguageTag();
    }

    @Override
    public List<String> getLoginAccounts() {
        return null;
    }

    @Override
    public String getNetInfo() {
        return NetworkUtils2.getNetworkType(AlimeiSdkProxy.getContext());
    }

    @Override
    public OkHttpClient getOkHttpClient() {
        return null;
    }

    @Override
    public String getOsInfo() {
        return AppUtils.getSystemVersion();
    }

    @Override
    public String getPrivateApiLocationDomain() {
        return privateApiDomain;
    }

    @Override
    public String getSecurityToken() {
        return AliMailMainInterface.getInterfaceImpl().getUMID();
    }

    @Override
    public String getUserAgent() {
        return AppUtils.getUserAgent(AlimeiSdkProxy.getContext());
    }

    @Override
    public String getUserUid() {
        return null;
    }

    @Override
    public String getUtDeviceId() {
        return AliMailMainInterface.getInterfaceImpl().getUtDeviceID();
    }

    @Override
    public String getUtdid() {
        return AliMailMainInterface.getInterfaceImpl().getUtdid();
    }

    @Override
    public String getMailApiLocationAuthUrl(String userId) {
        return null;
    }

    @Override
    public FilePathInvoker getFilePathInvoker() {
        return filePathInvoker;
    }

    @Override
    public boolean isDebugMode() {
        return LanguageUtil.isCompanyAccount2();
    }

    @Override
    public String getAppName(String accountName) {
        // The app name is the same client id that getClientId returns.
        return clientId;
    }
}
