/*
 * Holds the server endpoints for an account (API, auth, file, preview, push, gateway, webmail,
 * SSO, dentry and space-preview hosts), plus an account name, a server version, an inside flag, an
 * IP family and a public/private type. Setters store values raw. Most URL getters return ""
 * instead of a null or empty field, while getDentryUrl, getSpacePreviewUrl, getSsoUrl and
 * getPushDomain return the raw field and may yield null. isEmpty counts the object as filled only
 * once the four core endpoints are set. Every Domain method first offers its call to the $ipChange
 * hook through AndroidInstantRuntime.support and ipc$dispatch before touching fields.
 */
package com.alibaba.alimei.restfulapi.domain;

import android.text.TextUtils;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

/**
 * Built with no arguments: apart from the two enum defaults and inside=false, every string field
 * starts null, so isEmpty is true until apiDomain, authDomain, fileDomain and previewDomain are
 * all set.
 */
public class Domain {
    /**
     * Static hook shared across instances; when support rejects a method's key, that method runs
     * its own body.
     */
    private static transient /* synthetic */ IpChange $ipChange;
    private String accountName;
    private String apiDomain;
    private String authDomain;
    private String dentryDomain;
    private String fileDomain;
    private String gatewayDomain;
    /**
     * Defaults to false as a Java boolean; it is read by isInside and printed by toString.
     */
    private boolean inside;
    /**
     * New instances start as IPV4; setIpType accepts null, after which getIpType returns null and
     * toString prints "null".
     */
    private IPType ipType = IPType.IPV4;
    private String previewDomain;
    private String pushDomain;
    private String serverVersion;
    private String spacePreviewDomain;
    private String ssoDomain;
    /**
     * Defaults to Public, so isPublicAccount is true for a fresh instance until setType changes
     * it.
     */
    private Type type = Type.Public;
    private String webmailDomain;

    /**
     * IP family tag; within this class it is only stored, returned and printed.
     */
    public enum IPType {
        IPV4,
        IPV6
    }

    /**
     * Account kind with a fixed int code per constant: Public carries 0 and Private carries 1.
     */
    public enum Type {
        Public(0),
        Private(1);
        
        /**
         * Package-private and set once by the constructor; Domain itself never reads it.
         */
        int mType;

        private Type(int type) {
            this.mType = type;
        }
    }

    /**
     * Returns true when apiDomain, authDomain, fileDomain or previewDomain is null or empty. No other
     * field is consulted, so an object with only those four filled in counts as non-empty.
     */
    public boolean isEmpty() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1731965484")) {
            return ((Boolean) ipChange.ipc$dispatch("-1731965484", new Object[]{this})).booleanValue();
        }
        if (TextUtils.isEmpty(this.apiDomain) || TextUtils.isEmpty(this.authDomain) || TextUtils.isEmpty(this.fileDomain) || TextUtils.isEmpty(this.previewDomain)) {
            return true;
        }
        return false;
    }

    public String getAccountName() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "733455211")) {
            return (String) ipChange.ipc$dispatch("733455211", new Object[]{this});
        }
        return this.accountName;
    }

    public String getApiUrl() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1354438152")) {
            return (String) ipChange.ipc$dispatch("-1354438152", new Object[]{this});
        }
        // With apiDomain null, TextUtils.isEmpty is true and "" comes back; with a single space
        // the value is not empty and is returned as is, space included. The field itself is never
        // changed.
        return TextUtils.isEmpty(this.apiDomain) ? "" : this.apiDomain;
    }

    public String getAuthUrl() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "579821114")) {
            return (String) ipChange.ipc$dispatch("579821114", new Object[]{this});
        }
        return TextUtils.isEmpty(this.authDomain) ? "" : this.authDomain;
    }

    /**
     * Unlike getApiUrl and the other normalizing getters, this returns the raw field, so a
     * dentryDomain that was never set comes back as null rather than "".
     */
    public String getDentryUrl() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "200949908")) {
            return (String) ipChange.ipc$dispatch("200949908", new Object[]{this});
        }
        return this.dentryDomain;
    }

    public String getFileUrl() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "359512038")) {
            return (String) ipChange.ipc$dispatch("359512038", new Object[]{this});
        }
        return TextUtils.isEmpty(this.fileDomain) ? "" : this.fileDomain;
    }

    /**
     * Normalizes like getApiUrl, yet gatewayDomain plays no part in isEmpty, so a Domain can be
     * non-empty while this returns "".
     */
    public String getGatewayUrl() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1410239858")) {
            return (String) ipChange.ipc$dispatch("-1410239858", new Object[]{this});
        }
        return TextUtils.isEmpty(this.gatewayDomain) ? "" : this.gatewayDomain;
    }

    public IPType getIpType() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1100479120")) {
            return (IPType) ipChange.ipc$dispatch("1100479120", new Object[]{this});
        }
        return this.ipType;
    }

    public String getPreviewUrl() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "558882954")) {
            return (String) ipChange.ipc$dispatch("558882954", new Object[]{this});
        }
        return TextUtils.isEmpty(this.previewDomain) ? "" : this.previewDomain;
    }

    /**
     * Raw counterpart of getPushUrl over the same field: with pushDomain null this returns null,
     * while getPushUrl returns "".
     */
    public String getPushDomain() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1938096383")) {
            return (String) ipChange.ipc$dispatch("-1938096383", new Object[]{this});
        }
        return this.pushDomain;
    }

    public String getPushUrl() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-98628472")) {
            return (String) ipChange.ipc$dispatch("-98628472", new Object[]{this});
        }
        return TextUtils.isEmpty(this.pushDomain) ? "" : this.pushDomain;
    }

    /**
     * Raw value; null until setServerVersion is called.
     */
    public String getServerVersion() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "851999400")) {
            return (String) ipChange.ipc$dispatch("851999400", new Object[]{this});
        }
        return this.serverVersion;
    }

    /**
     * Returns spacePreviewDomain as stored, null when unset, with no "" substitution.
     */
    public String getSpacePreviewUrl() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1935402304")) {
            return (String) ipChange.ipc$dispatch("-1935402304", new Object[]{this});
        }
        return this.spacePreviewDomain;
    }

    /**
     * Also returns the raw field; an unset ssoDomain yields null.
     */
    public String getSsoUrl() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1160184419")) {
            return (String) ipChange.ipc$dispatch("1160184419", new Object[]{this});
        }
        return this.ssoDomain;
    }

    public Type getType() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "748369552")) {
            return (Type) ipChange.ipc$dispatch("748369552", new Object[]{this});
        }
        return this.type;
    }

    public String getWebmailUrl() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1687339495")) {
            return (String) ipChange.ipc$dispatch("1687339495", new Object[]{this});
        }
        return TextUtils.isEmpty(this.webmailDomain) ? "" : this.webmailDomain;
    }

    public boolean isInside() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1013351371")) {
            return ((Boolean) ipChange.ipc$dispatch("-1013351371", new Object[]{this})).booleanValue();
        }
        return this.inside;
    }

    public boolean isPublicAccount() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2123254723")) {
            return ((Boolean) ipChange.ipc$dispatch("-2123254723", new Object[]{this})).booleanValue();
        }
        // Compares by identity with the enum constant, so both Private and a null type (after
        // setType(null)) yield false.
        if (this.type == Type.Public) {
            return true;
        }
        return false;
    }

    public void setAccountName(String accountName) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1037676181")) {
            ipChange.ipc$dispatch("-1037676181", new Object[]{this, accountName});
            return;
        }
        this.accountName = accountName;
    }

    /**
     * Named for the URL but writes apiDomain; there is no trimming, scheme check or empty check,
     * so isEmpty and getApiUrl see exactly this value.
     */
    public void setApiUrl(String apiDomain) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-433001754")) {
            ipChange.ipc$dispatch("-433001754", new Object[]{this, apiDomain});
            return;
        }
        this.apiDomain = apiDomain;
    }

    public void setAuthUrl(String authDomain) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-821668228")) {
            ipChange.ipc$dispatch("-821668228", new Object[]{this, authDomain});
            return;
        }
        this.authDomain = authDomain;
    }

    public void setDentryUrl(String dentryDomain) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-30725022")) {
            ipChange.ipc$dispatch("-30725022", new Object[]{this, dentryDomain});
            return;
        }
        this.dentryDomain = dentryDomain;
    }

    /**
     * fileDomain is one of the four fields isEmpty checks, so storing null or "" here makes
     * isEmpty true again.
     */
    public void setFileUrl(String fileDomain) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "938685008")) {
            ipChange.ipc$dispatch("938685008", new Object[]{this, fileDomain});
            return;
        }
        this.fileDomain = fileDomain;
    }

    public void setGatewayUrl(String gatewayDomain) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1417321232")) {
            ipChange.ipc$dispatch("1417321232", new Object[]{this, gatewayDomain});
            return;
        }
        this.gatewayDomain = gatewayDomain;
    }

    public void setInside(boolean inside) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "268055999")) {
            ipChange.ipc$dispatch("268055999", new Object[]{this, Boolean.valueOf(inside)});
            return;
        }
        this.inside = inside;
    }

    public void setIpType(IPType ipType) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1603568550")) {
            ipChange.ipc$dispatch("1603568550", new Object[]{this, ipType});
            return;
        }
        this.ipType = ipType;
    }

    public void setPreviewUrl(String previewDomain) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1964381036")) {
            ipChange.ipc$dispatch("-1964381036", new Object[]{this, previewDomain});
            return;
        }
        this.previewDomain = previewDomain;
    }

    public void setPushDomain(String pushDomain) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2061329155")) {
            ipChange.ipc$dispatch("-2061329155", new Object[]{this, pushDomain});
            return;
        }
        this.pushDomain = pushDomain;
    }

    /**
     * setPushDomain and setPushUrl both write pushDomain, so whichever runs last wins; the two
     * names do not keep separate values.
     */
    public void setPushUrl(String pushUrl) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-378768914")) {
            ipChange.ipc$dispatch("-378768914", new Object[]{this, pushUrl});
            return;
        }
        this.pushDomain = pushUrl;
    }

    public void setServerVersion(String serverVersion) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1226486066")) {
            ipChange.ipc$dispatch("-1226486066", new Object[]{this, serverVersion});
            return;
        }
        this.serverVersion = serverVersion;
    }

    /**
     * Stored raw and read back raw by getSpacePreviewUrl; it does not appear in toString output.
     */
    public void setSpacePreviewUrl(String spacePreviewDomain) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "413884086")) {
            ipChange.ipc$dispatch("413884086", new Object[]{this, spacePreviewDomain});
            return;
        }
        this.spacePreviewDomain = spacePreviewDomain;
    }

    public void setSsoUrl(String ssoDomain) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "210886619")) {
            ipChange.ipc$dispatch("210886619", new Object[]{this, ssoDomain});
            return;
        }
        this.ssoDomain = ssoDomain;
    }

    /**
     * Accepts any Type, including null; no other field is adjusted when the type changes.
     */
    public void setType(Type type) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "879866068")) {
            ipChange.ipc$dispatch("879866068", new Object[]{this, type});
            return;
        }
        this.type = type;
    }

    public void setWebmailUrl(String webmailDomain) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1341966633")) {
            ipChange.ipc$dispatch("-1341966633", new Object[]{this, webmailDomain});
            return;
        }
        this.webmailDomain = webmailDomain;
    }

    @Override
    public String toString() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1374945845")) {
            return (String) ipChange.ipc$dispatch("1374945845", new Object[]{this});
        }
        // Builds a one-line summary from the raw fields, so unset values print as "null" rather
        // than the "" the getters return. It covers the auth, api, file, preview, webmail and SSO
        // domains plus inside and ipType, and leaves out gateway, push, dentry, space-preview,
        // account name, server version and type. For example, with only authDomain set to "a" it
        // starts "Domain: authUrl: a, apiUrl: null, fileUrl: null" and ends ", inside: false,
        // ipType: IPV4".
        StringBuilder builder = new StringBuilder();
        builder.append("Domain: authUrl: ");
        builder.append(this.authDomain);
        builder.append(", apiUrl: ");
        builder.append(this.apiDomain);
        builder.append(", ");
        builder.append("fileUrl: ");
        builder.append(this.fileDomain);
        builder.append(", previewUrl: ");
        builder.append(this.previewDomain);
        builder.append(", webmailUrl: ");
        builder.append(this.webmailDomain);
        builder.append(", ssoUrl: ");
        builder.append(this.ssoDomain);
        builder.append(", inside: ");
        builder.append(this.inside);
        builder.append(", ipType: ");
        builder.append(this.ipType);
        return builder.toString();
    }
}
