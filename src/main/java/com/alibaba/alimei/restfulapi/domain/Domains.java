/*
 * Gathers one account's endpoint configuration into two Domain objects, one for IPv6 and one for
 * origin (IPv4) addresses, plus a server version, a feature config map, and login and network
 * flags. Values reach it only through the nested Builder. Each domain is filled either from an
 * ApiLocationResult field by field or by converting a ready DomainV2, and build then copies
 * everything into a new Domains. Build also writes the builder's inside flag into both domains, so
 * that flag overrides whatever the domains held before.
 */
package com.alibaba.alimei.restfulapi.domain;

import android.text.TextUtils;

import com.alibaba.alimei.restfulapi.response.data.ApiLocationResult;
import com.alibaba.alimei.restfulapi.utils.RpcModelConvertUtils;

import java.util.HashMap;
import java.util.Map;

public class Domains {
    private String accountName;
    private Domain ipv6Domain;
    private Domain originDomain;
    private boolean inside;
    private String serverVersion;
    private Map<String, String> customFeatureConfig;
    private boolean oauthLoginEnable;

    /**
     * The account name is fixed at construction and stamped on each domain filled from an
     * ApiLocationResult; the DomainV2 overloads do not set it themselves.
     */
    public static class Builder {
        private final String accountName;
        private Domain ipv6Domain;
        private Domain originDomain;
        private boolean inside;
        private Map<String, String> customFeatureConfig;
        private String serverVersion;
        private boolean oauthLoginEnable;

        public Builder(String accountName) {
            this.accountName = accountName;
        }

        /**
         * Either domain stays null if no build method set it. The inside flag is applied here at
         * build time, so setInside may come before or after the domain calls. For example,
         * buildOriginDomain(r, t).setInside(true).build() yields an origin domain whose inside is
         * true.
         */
        public Domains build() {
            Domains domains = new Domains();
            domains.accountName = accountName;
            domains.ipv6Domain = ipv6Domain;
            domains.originDomain = originDomain;
            domains.inside = inside;
            domains.customFeatureConfig = customFeatureConfig;
            domains.serverVersion = serverVersion;
            domains.oauthLoginEnable = oauthLoginEnable;

            if (domains.ipv6Domain != null) {
                domains.ipv6Domain.setInside(inside);
            }
            if (domains.originDomain != null) {
                domains.originDomain.setInside(inside);
            }
            return domains;
        }

        // Each URL prefers the IPv6 address and falls back to the origin URL when none is given.
        public Builder buildIpv6Domain(ApiLocationResult apiLocationResult, Domain.Type type) {
            if (apiLocationResult == null) {
                return this;
            }

            // Reuses an existing IPv6 domain instance, so a second call overwrites its fields
            // instead of starting fresh. A domain placed earlier by buildIpv6Domain(DomainV2) is
            // filled in place the same way.
            if (ipv6Domain == null) {
                ipv6Domain = new Domain();
            }

            Domain newDomain = ipv6Domain;

            newDomain.setAccountName(accountName);
            newDomain.setType(type);
            newDomain.setIpType(Domain.IPType.IPV6);

            // A service entry that is null gives "". For example, a core entry whose ipv6Url is ""
            // and whose originUrl is X yields X as the api URL.
            String apiUrl = apiLocationResult.getCore() == null ? "" : TextUtils.isEmpty(apiLocationResult.getCore().getIpv6Url()) ? apiLocationResult.getCore().getOriginUrl() : apiLocationResult.getCore().getIpv6Url();
            newDomain.setApiUrl(apiUrl);

            String authUrl = apiLocationResult.getAuth() == null ? "" : (TextUtils.isEmpty(apiLocationResult.getAuth().getIpv6Url()) ? apiLocationResult.getAuth().getOriginUrl() : apiLocationResult.getAuth().getIpv6Url());
            newDomain.setAuthUrl(authUrl);

            String fileUrl = apiLocationResult.getStream() == null ? "" : TextUtils.isEmpty(apiLocationResult.getStream().getIpv6Url()) ? apiLocationResult.getStream().getOriginUrl() : apiLocationResult.getStream().getIpv6Url();
            newDomain.setFileUrl(fileUrl);

            String previewUrl = apiLocationResult.getPreview() == null ? "" : TextUtils.isEmpty(apiLocationResult.getPreview().getIpv6Url()) ? apiLocationResult.getPreview().getOriginUrl() : apiLocationResult.getPreview().getIpv6Url();
            newDomain.setPreviewUrl(previewUrl);

            String pushUrl = apiLocationResult.getPush() == null ? "" : TextUtils.isEmpty(apiLocationResult.getPush().getIpv6Url()) ? apiLocationResult.getPush().getOriginUrl() : apiLocationResult.getPush().getIpv6Url();
            newDomain.setPushUrl(pushUrl);

            String webMailUrl = apiLocationResult.getWeb() == null ? "" : TextUtils.isEmpty(apiLocationResult.getWeb().getIpv6Url()) ? apiLocationResult.getWeb().getOriginUrl() : apiLocationResult.getWeb().getIpv6Url();
            newDomain.setWebmailUrl(webMailUrl);

            String gatewayUrl = apiLocationResult.getGateway() == null ? "" : TextUtils.isEmpty(apiLocationResult.getGateway().getIpv6Url()) ? apiLocationResult.getGateway().getOriginUrl() : apiLocationResult.getGateway().getIpv6Url();
            newDomain.setGatewayUrl(gatewayUrl);

            String ssoUrl = apiLocationResult.getSso() == null ? "" : TextUtils.isEmpty(apiLocationResult.getSso().getIpv6Url()) ? apiLocationResult.getSso().getOriginUrl() : apiLocationResult.getSso().getIpv6Url();
            newDomain.setSsoUrl(ssoUrl);

            // This per-domain version comes from the location result and is separate from the
            // builder's own serverVersion set through setServerVersion.
            newDomain.setServerVersion(apiLocationResult.getServerPatchVersion());

            return this;
        }

        /**
         * Same shape as the IPv6 variant, but it always takes the origin URL and marks the domain
         * IPV4; a null service entry still becomes "".
         */
        public Builder buildOriginDomain(ApiLocationResult apiLocationResult, Domain.Type type) {
            if (apiLocationResult == null) {
                return this;
            }

            if (originDomain == null) {
                originDomain = new Domain();
            }

            Domain newDomain = originDomain;

            newDomain.setAccountName(accountName);
            newDomain.setType(type);
            newDomain.setIpType(Domain.IPType.IPV4);

            String apiUrl = apiLocationResult.getCore() == null ? "" : apiLocationResult.getCore().getOriginUrl();
            newDomain.setApiUrl(apiUrl);

            String authUrl = apiLocationResult.getAuth() == null ? "" : apiLocationResult.getAuth().getOriginUrl();
            newDomain.setAuthUrl(authUrl);

            String fileUrl = apiLocationResult.getStream() == null ? "" : apiLocationResult.getStream().getOriginUrl();
            newDomain.setFileUrl(fileUrl);

            String previewUrl = apiLocationResult.getPreview() == null ? "" : apiLocationResult.getPreview().getOriginUrl();
            newDomain.setPreviewUrl(previewUrl);

            String pushUrl = apiLocationResult.getPush() == null ? "" : apiLocationResult.getPush().getOriginUrl();
            newDomain.setPushUrl(pushUrl);

            String webMailUrl = apiLocationResult.getWeb() == null ? "" : apiLocationResult.getWeb().getOriginUrl();
            newDomain.setWebmailUrl(webMailUrl);

            String gatewayUrl = apiLocationResult.getGateway() == null ? "" : apiLocationResult.getGateway().getOriginUrl();
            newDomain.setGatewayUrl(gatewayUrl);

            String ssoUrl = apiLocationResult.getSso() == null ? "" : apiLocationResult.getSso().getOriginUrl();
            newDomain.setSsoUrl(ssoUrl);

            newDomain.setServerVersion(apiLocationResult.getServerPatchVersion());

            return this;
        }

        public Builder setCustomFeatureConfig(Map<String, String> customFeatureConfig) {
            this.customFeatureConfig = customFeatureConfig;
            // A null map is replaced by an empty HashMap. If this method is never called, the
            // built Domains keeps a null config.
            if (customFeatureConfig == null) {
                this.customFeatureConfig = new HashMap<String, String>();
            }
            return this;
        }

        /**
         * Replaces any IPv6 domain outright with the converted one; a null argument leaves the
         * current one untouched.
         */
        public Builder buildIpv6Domain(DomainV2 domain) {
            if (domain == null) {
                return this;
            }

            ipv6Domain = RpcModelConvertUtils.convertDomain(domain);
            return this;
        }

        /**
         * Fills the same originDomain slot as buildOriginDomain, so whichever of the two runs last
         * decides it.
         */
        public Builder buildIpv4Domain(DomainV2 domain) {
            if (domain == null) {
                return this;
            }

            originDomain = RpcModelConvertUtils.convertDomain(domain);
            return this;
        }

        public Builder setInside(boolean inside) {
            this.inside = inside;
            return this;
        }

        public Builder setOAuthLoginEnable(boolean oauthLoginEnable) {
            this.oauthLoginEnable = oauthLoginEnable;
            return this;
        }

        public Builder setServerVersion(String serverVersion) {
            this.serverVersion = serverVersion;
            return this;
        }
    }

    public String getAccountName() {
        return accountName;
    }

    public Map<String, String> getCustomFeatureConfig() {
        return customFeatureConfig;
    }

    public Domain getIpv6Domain() {
        return ipv6Domain;
    }

    public Domain getOriginDomain() {
        return originDomain;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public boolean isInside() {
        return inside;
    }

    public boolean isOAuthLoginEnable() {
        return oauthLoginEnable;
    }

    /**
     * True only when each domain is absent or reports itself empty; one non-empty domain makes it
     * false.
     */
    public boolean isEmpty() {
        return (originDomain == null || originDomain.isEmpty()) && (ipv6Domain == null || ipv6Domain.isEmpty());
    }

    public void setCustomFeatureConfig(Map<String, String> customFeatureConfig) {
        this.customFeatureConfig = customFeatureConfig;
    }

    /**
     * Changes only this object's flag. Unlike Builder.build, it does not push the value into the
     * two domains.
     */
    public void setInside(boolean inside) {
        this.inside = inside;
    }
}
