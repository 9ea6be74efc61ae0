/*
 * Holds one account's service endpoint URLs, along with flags for network placement, IP family and
 * public/private type, as a mutable bean filled through setters. Most URL getters turn a null or
 * empty field into "", so callers get a non-null string. isEmpty reports whether any of the five
 * core URLs is still missing. Domains.Builder accepts an instance and hands it to a converter that
 * produces its own domain type.
 */
package com.alibaba.alimei.restfulapi.domain;

import android.text.TextUtils;

public class DomainV2 {

    public static enum IPType {
        IPV4,
        IPV6
    }

    /**
     * Each constant carries a numeric code in mType: 0 for Public and 1 for Private.
     */
    public static enum Type {
        Public(0),
        Private(1);
        int mType;

        private Type(int type) {
            this.mType = type;
        }
    }

    private String accountName;
    private String authUrl;
    private String apiUrl;
    private String fileUrl;
    private String previewUrl;
    private String pushUrl;
    private String webmailUrl;
    private String ssoUrl;
    private boolean inside;
    /**
     * New instances default to IPv4 and Public until the setters change them.
     */
    private IPType ipType = IPType.IPV4;
    private Type type = Type.Public;
    private String gatewayDomain;
    private String serverVersion;

    /**
     * True as soon as any one of the auth, api, file, preview or webmail URLs is null or empty.
     * Push, gateway and SSO URLs are not checked, so a domain lacking only those still counts as
     * non-empty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(this.authUrl) || TextUtils.isEmpty(this.apiUrl) || TextUtils.isEmpty(this.fileUrl)
                || TextUtils.isEmpty(this.previewUrl) || TextUtils.isEmpty(this.webmailUrl);
    }

    public String getAccountName() {
        return accountName;
    }

    public String getApiUrl() {
        return TextUtils.isEmpty(this.apiUrl) ? "" : apiUrl;
    }

    public String getAuthUrl() {
        return TextUtils.isEmpty(this.authUrl) ? "" : authUrl;
    }

    public String getFileUrl() {
        return TextUtils.isEmpty(this.fileUrl) ? "" : fileUrl;
    }

    public String getGatewayUrl() {
        return TextUtils.isEmpty(this.gatewayDomain) ? "" : gatewayDomain;
    }

    public IPType getIpType() {
        return ipType;
    }

    public String getPreviewUrl() {
        return TextUtils.isEmpty(this.previewUrl) ? "" : previewUrl;
    }

    public String getPushUrl() {
        return TextUtils.isEmpty(this.pushUrl) ? "" : pushUrl;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    /**
     * Unlike most URL getters this returns the raw field, so it can be null.
     */
    public String getSsoUrl() {
        return ssoUrl;
    }

    public Type getType() {
        return type;
    }

    public String getWebmailUrl() {
        return TextUtils.isEmpty(this.webmailUrl) ? "" : webmailUrl;
    }

    public boolean isInside() {
        return inside;
    }

    public boolean isPublicAccount() {
        return this.type == Type.Public;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public void setAuthUrl(String authUrl) {
        this.authUrl = authUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    /**
     * Stores into gatewayDomain, which getGatewayUrl reads back.
     */
    public void setGatewayUrl(String gatewayDomain) {
        this.gatewayDomain = gatewayDomain;
    }

    public void setInside(boolean inside) {
        this.inside = inside;
    }

    public void setIpType(IPType ipType) {
        this.ipType = ipType;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    public void setSsoUrl(String ssoUrl) {
        this.ssoUrl = ssoUrl;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setWebmailUrl(String Url) {
        this.webmailUrl = Url;
    }

    /**
     * Leaves out the account name, the push and gateway URLs, the type and the server version.
     */
    public String toString() {
        return "DomainV2: authUrl: " + authUrl + ", apiUrl: " + apiUrl + ", fileUrl: " + fileUrl + ", previewUrl: " + previewUrl + ", webmailUrl: " + webmailUrl + ", ssoUrl: " + ssoUrl + ", inside: " + inside + ", ipType: " + ipType;
    }
}
