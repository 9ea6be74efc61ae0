/*
 * Holds the parameters of a request for the API address used at login. It carries the account
 * email plus the SDK's app name, key and version, and those last three are filled in only through
 * setters.
 */
package com.alibaba.alimei.restfulapi.request.data;

/**
 * 获取用于登录的api地址请求参数
 *
 */

public class ApiLocationRequestData extends RestfulBaseRequestData {
    /**
     * 登录账号
     */
    private String email;

    /**
     * SDK的appName
     */
    private String appName;

    /**
     * SDK的appKey
     */
    private String appKey;

    /**
     * SDK的版本号
     */
    private String appver;

    public ApiLocationRequestData(String account) {
        this.email = account;
    }

    /**
     * The account accessors read and write the email field, so this returns whatever the
     * constructor or setAccountName stored last.
     */
    public String getAccountName() {
        return email;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppver() {
        return appver;
    }

    public void setAccountName(String accountName) {
        this.email = accountName;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppver(String appver) {
        this.appver = appver;
    }
}
