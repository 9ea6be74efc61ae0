package com.alibaba.alimei.restfulapi;

import android.os.Handler;

import com.alibaba.alimei.restfulapi.spi.OpenApiMethods;
import com.alibaba.alimei.restfulapi.spi.http.HttpClientFactory;
import com.alibaba.alimei.restfulapi.spi.okhttp.OKHttpFactory;

import java.util.List;

import okhttp3.OkHttpClient;

/**
 * Settings and services the REST API layer reads from its host. App key, app name, OAuth, signing
 * and public-cloud checks are keyed by user account, while the client ID and client secret are
 * keyed by domain. HTTP clients come from three separate sources: the Apache-based
 * HttpClientFactory, a shared OkHttpClient and an OKHttpFactory.
 */
public interface ApiConfiguration {

    /**
     * 获取登录账号列表
     *
     * @return 账号列表
     */
    List<String> getLoginAccounts();

    /**
     * 获取应用AppKey
     *
     * @return 应用key
     */
    String getAppKey(String userAccount);

    /**
     * 获取应用名称
     *
     * @return
     */
    String getAppName(String userAccount);

    /**
     * 根据指定域名获取当前应用在OpenAPI平台上的App对应的ClientId
     *
     * @param domain 域名
     * @return
     */
    String getClientId(String domain);

    /**
     * 根据指定域名获取当期应用在OpenAPI平台上的App对应的ClientSecret
     * @param domain 域名
     * @return
     */
    String getClientSecret(String domain);

    /**
     * 获取应用版本
     *
     * @return
     */
    String getAppVersion();

    /**
     * 获取系统语言
     *
     * @return
     */
    String getLanguage();

    /**
     * 获取用户的UID
     *
     * @return
     */
    String getUserUid();

    /**
     * 获取utdid
     *
     * @return
     */
    String getUtdid();

    /**
     * 获取utDeviceId
     */
    String getUtDeviceId();

    /**
     * 获取设备标识
     *
     * @return
     */
    String getDeviceId();

    /**
     * 获取当前环境
     *
     * @return
     */
    int getDevEnvironment();

    /**
     * 获取网络信息
     *
     * @return
     */
    String getNetInfo();

    /**
     * 获取手机信息
     *
     * @return
     */
    String getOsInfo();

    /**
     * 获取UserAgent
     *
     * @return
     */
    String getUserAgent();

    /**
     * 获取UI线程的Handler
     *
     * @return
     */
    Handler getUIHandler();

    /**
     * 特性开关是否打开
     *
     * @param key
     * @param defValue
     * @return
     */
    boolean isFeatureOpen(String key, boolean defValue);


    /**
     * 获取手机安全信息
     *
     * @param email
     * @return
     */
    String getSecurity_ua(String email);


    /**
     * 获取手机安全信息
     *
     * @return
     */
    String getSecurity_umid();


    /**
     * 获取开启自动登录关键信息
     *
     * @return
     */
    Object getAutoLoginExtraInfo();

    /**
     * 根据UID获取邮件接口的location地址
     *
     * @param uid 用户UID
     * @return
     */
    String getMailApiLocationAuthUrl(String uid);

    /**
     * 获取私有云服务域名
     */
    String getPrivateApiLocationDomain();

    /**
     * 使用httpdns将域名替换成IP
     *
     * @param domain
     * @param method
     * @return
     */
    String getIpByHttpDns(String domain, OpenApiMethods method);

    /**
     * 是否支持IPV6
     *
     * @return
     */
    boolean isSupportIpv6();

    /**
     * 指定账号是否开启OAuth模式
     */
    boolean isOAuthEnable(String account);

    /**
     * 首个账号是否为默认账号
     */
    boolean isFirstAccountDefault();

    /**
     * 获取钉钉会话ID
     *
     * @return
     */
    String getDingtalkSessionId();

    /**
     * 是否开启签名
     * @param account
     * @return
     */
    boolean isSignEnabled(String account);

    /**
     * 获取HTTP请求对象工厂
     *
     * @return
     */
    HttpClientFactory getHttpClientFactory();

    /**
     * 获取OKHTTP对象
     *
     * @return
     */
    OkHttpClient getOkHttpClient();

    /**
     * 获取OkHttpClient的 Factory
     */
    OKHttpFactory getOKHttpFactory();

    /**
     * 是否是公有云
     *
     * @param userAccount 用户帐号
     * @return
     */
    boolean isPublicCloud(String userAccount);

    /**
     * 是否是pad或折叠屏设备
     *
     * @return
     */
    boolean isPadOrFoldDevice();

    /**
     * 读取Gaea配置中的某个值
     */
    String getGaeaConfigValue(String key, String defValue);

    /**
     * 获取Gaea配置的开关
     */
    boolean isGaeaConfigOpen(String key, boolean defValue);

    /**
     * 获取lemon配置的开关
     */
    boolean getLemonBooleanValue(String namespace, String key, boolean defValue);

    /**
     * 获取HostName
     */
    String getHostName(int devEnvironment);

    /**
     * Takes the same int environment value as getHostName, which is the kind of value
     * getDevEnvironment returns.
     */
    String getHostUrl(int devEnvironment);

    /**
     * 获取配置开关
     */
    boolean getConfigSwitch(String key, boolean defValue);

}
