/*
 * Plain holder for the server location result: two recognition flags, eight UrlPath endpoint
 * groups, a patch version string, oversea and OAuth flags, and a string map of feature settings.
 * Each field has a getter and setter that run no checks.
 */
package com.alibaba.alimei.restfulapi.response.data;

import java.util.Map;

/**
 * @Description: 服务器自动发现接口Location返回结果
 */
public class ApiLocationResult {

    /**
     * 是否是阿里内部帐号 true:阿里内部帐号，false:公有云帐号
     */
    private boolean inside;
    /**
     * 是否识别了该帐号。 true:已识别，false：未识别。 如果未识别，则只能选择公有云方式。
     */
    private boolean know;
    /**
     * Each UrlPath stays null until set; toString prints it with Object's default form, since
     * UrlPath does not override toString.
     */
    private UrlPath auth;
    private UrlPath core;
    private UrlPath stream;
    private UrlPath sso;
    private UrlPath push;
    private UrlPath web;
    private UrlPath gateway;
    private UrlPath preview;
    /**
     * Held as text; nothing in this class parses or compares it.
     */
    private String serverPatchVersion;
    private boolean oversea;
    private boolean newOAuthLoginFlag;

    /**
     * 用于配置个性化的功能
     */
    private Map<String, String> customFeatureConfig;

    public UrlPath getWeb() {
        return web;
    }

    public void setWeb(UrlPath web) {
        this.web = web;
    }

    public UrlPath getStream() {
        return stream;
    }

    public void setStream(UrlPath stream) {
        this.stream = stream;
    }

    public UrlPath getSso() {
        return sso;
    }

    public void setSso(UrlPath sso) {
        this.sso = sso;
    }

    public UrlPath getPush() {
        return push;
    }

    public void setPush(UrlPath push) {
        this.push = push;
    }

    public boolean isInside() {
        return inside;
    }

    public void setInside(boolean inside) {
        this.inside = inside;
    }

    public boolean isKnow() {
        return know;
    }

    public void setKnow(boolean know) {
        this.know = know;
    }

    public UrlPath getAuth() {
        return auth;
    }

    public void setAuth(UrlPath auth) {
        this.auth = auth;
    }

    public UrlPath getCore() {
        return core;
    }

    public void setCore(UrlPath core) {
        this.core = core;
    }

    public UrlPath getPreview() {
        return preview;
    }

    public void setPreview(UrlPath preview) {
        this.preview = preview;
    }

    public UrlPath getGateway() {
        return gateway;
    }

    public void setGateway(UrlPath gateway) {
        this.gateway = gateway;
    }

    public String getServerPatchVersion() {
        return serverPatchVersion;
    }

    public void setServerPatchVersion(String serverPatchVersion) {
        this.serverPatchVersion = serverPatchVersion;
    }

    public boolean isOversea() {
        return oversea;
    }

    public void setOversea(boolean oversea) {
        this.oversea = oversea;
    }

    public boolean isNewOAuthLoginFlag() {
        return newOAuthLoginFlag;
    }

    public void setNewOAuthLoginFlag(boolean newOAuthLoginFlag) {
        this.newOAuthLoginFlag = newOAuthLoginFlag;
    }

    /**
     * Returns the stored map itself, so the caller's changes show up in this object.
     */
    public Map<String, String> getCustomFeatureConfig() {
        return customFeatureConfig;
    }

    /**
     * Keeps the given reference without copying; null is accepted.
     */
    public void setCustomFeatureConfig(Map<String, String> customFeatureConfig) {
        this.customFeatureConfig = customFeatureConfig;
    }

    @Override
    public String toString() {
        // Lists know, inside, core, auth, stream, push, preview, web, oversea, newOAuthLoginFlag
        // and customFeatureConfig, leaving out sso, gateway and serverPatchVersion. Null fields
        // print as "null".
        return "know:" + know + " \ninside:" + inside + " \ncore:" + core + " \nauth:" + auth
                + " \nstream:" + stream + " \npush" + push + " \npreview:" + preview + " \nweb"
                + web + "\noversea: " + oversea + "\nnewOAuthLoginFlag:" + newOAuthLoginFlag
                + ", customFeatureConfig: " + customFeatureConfig;
    }

    /**
     * Static nested holder for one endpoint's origin, IPv6 and ACCS addresses, each a plain string
     * that may be null and is never checked.
     */
    public static class UrlPath {

        //源站域名
        private String originUrl;

        // ipv6域名
        private String ipv6Url;

        // ACCS 加密域名
        private String accsUrl;

        public String getOriginUrl() {
            return originUrl;
        }

        public void setOriginUrl(String originUrl) {
            this.originUrl = originUrl;
        }

        public String getIpv6Url() {
            return ipv6Url;
        }

        public void setIpv6Url(String ipv6Url) {
            this.ipv6Url = ipv6Url;
        }

        public String getAccsUrl() {
            return accsUrl;
        }

        public void setAccsUrl(String accsUrl) {
            this.accsUrl = accsUrl;
        }
    }
}
