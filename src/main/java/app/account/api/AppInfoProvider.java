/*
 * Declares the values a host app supplies: server, API and token URLs, client id and secret, app,
 * OS, device and network descriptions, locale, user and device identifiers, logged-in accounts,
 * per-account file directories, a shared OkHttpClient and user agent, and feature switches that
 * take defaults. Every method except setUserUid returns its answer synchronously. Some methods
 * take one string argument whose meaning is left to the implementation, and others take an account
 * name, so an answer can differ from call to call.
 */
package app.account.api;

import com.alibaba.alimei.framework.FilePathInvoker;

import java.util.List;

import okhttp3.OkHttpClient;

public interface AppInfoProvider {

        /**
         * Maps its single string argument to a URL string, like getServerUrl and
         * getMailApiLocationAuthUrl.
         */
        String getTokenUrl(String s1);

        /**组件包FilePathInvoker对象*/
        FilePathInvoker getFilePathInvoker();

        /**获取安全token*/
        String getSecurityToken();

        /**是否为Debug模式*/
        boolean isDebugMode();

        /**是否是公有云*/
        boolean isPublicCloud(String s1);

        /**网络是否支持IPv6*/
        boolean isSupportIpv6();

        /**是否支持oAuth授权*/
        boolean isOAuthEnable(String s1);

        /**服务器URL*/
        String getServerUrl(String s1);

        /**公有云接口域名*/
        String getPublicApiDomain(String s1);

        /**私有云接口域名*/
        String getPrivateApiLocationDomain();

        /**邮箱URL*/
        String getMailApiLocationAuthUrl(String s1);

        /**网络信息*/
        String getNetInfo();

        /**操作系统信息*/
        String getOsInfo();

        /**应用名*/
        String getAppName(String s1);

        /**应用版本号*/
        String getAppVersion();

        /**ClientSecret值*/
        String getClientSecret(String s1);

        /**获取ClientId值*/
        String getClientId(String s1);

        /**设备型号*/
        String getDeviceModel();

        /**获取uid*/
        String getUserUid();

        /**
         * This is the only member that takes a value in and returns nothing; nothing declared here
         * links it to getUserUid.
         */
        void setUserUid(String uId);

        /**语言*/
        String getLanguage();

        /**获取帐号对应的token*/
        String getAccountToken(String accountName);

        /**获取utdId*/
        String getUtdid();

        /**获取UT设备ID*/
        String getUtDeviceId();

        /**获取Dingtalk SessionId*/
        String getDingtalkSessionId();

        /**已登录帐号*/
        List<String> getLoginAccounts();

        /**
         * 获取客户端文件目录
         */
        String getFileDirectory(String accountName);

        /**获取okhttp client对象*/
        OkHttpClient getOkHttpClient();

        /**获取UA*/
        String getUserAgent();

        /**灰度控制开关*/
        boolean isGaeaConfigOpen(String key, boolean defaultValue);

        /**获取开关配置*/
        String getGaeaConfigValue(String s1, String s2);

        /**第一个帐号是否为默认帐号*/
        boolean isFirstAccountDefault();

        /**是否是pad或者折叠屏设备*/
        boolean isPadOrFoldDevice();

        /**是否对接口参数进行签名*/
        boolean isSignEnabled(String accountName);

        /**配置的自动登录额外参数*/
        Object getAutoLoginExtraInfo();
}
