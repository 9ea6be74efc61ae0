/*
 * Holds the IPv4 ("origin") and IPv6 endpoint sets resolved for one account, along with the
 * inside/outside region flag, server version and custom feature settings. Instances come from the
 * nested Builder. It either converts an ApiLocationResult into DomainV2 objects, one per IP type,
 * or takes DomainV2 objects that are already built. The Builder stamps its account name onto every
 * domain it holds. build() then pushes the region flag down into each domain, so the container and
 * its domains agree on it.
 */
package com.alibaba.alimei.restfulapi.domain;

import android.text.TextUtils;

import com.alibaba.alimei.restfulapi.response.data.ApiLocationResult;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class DomainsV2 {

    private String accountName;

    /**
     * IPV6 Domain
     */
    private DomainV2 ipv6Domain;

    /**
     * IPV4 Domain
     */
    private DomainV2 originDomain;

    /**
     * 配置区域（true:内，false:外）
     */
    private boolean inside;

    private String serverVersion;

    /**
     * Stays null when the Builder's setCustomFeatureConfig was never called; once that setter runs
     * it is never null.
     */
    private Map<String, String> customFeatureConfig;

    /**
     * Returns false as soon as either domain exists and reports itself non-empty. Example: origin
     * null and IPv6 non-empty gives false; both null, or both present but empty, gives true.
     */
    public boolean isEmpty() {
        if (originDomain != null && !originDomain.isEmpty()) {
            return false;
        }

        return !(ipv6Domain != null && !ipv6Domain.isEmpty());
    }

    public String getAccountName() {
        return accountName;
    }

    public Map<String, String> getCustomFeatureConfig() {
        return customFeatureConfig;
    }

    public DomainV2 getIpv6Domain() {
        return ipv6Domain;
    }

    public DomainV2 getOriginDomain() {
        return originDomain;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public boolean isInside() {
        return this.inside;
    }

    public void setInside(boolean inside) {
        this.inside = inside;
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    public static class Builder {
        private final String accountName;
        private DomainV2 ipv6Domain;
        private DomainV2 originDomain;

        private Map<String, String> customFeatureConfig;

        private boolean inside;

        public Builder(String accountName) {
            this.accountName = accountName;
        }

        /**
         * Calls setInside on the very DomainV2 objects the Builder holds, so a domain passed to
         * buildIpv4Domain or buildIpv6Domain is changed in place. The region flag therefore has to
         * be set before build(). serverVersion is not copied here and stays null until
         * setServerVersion is called on the result.
         */
        public DomainsV2 build() {
            DomainsV2 domains = new DomainsV2();
            domains.accountName = this.accountName;
            domains.ipv6Domain = this.ipv6Domain;
            domains.originDomain = this.originDomain;
            domains.inside = this.inside;
            domains.customFeatureConfig = this.customFeatureConfig;

            if (domains.ipv6Domain != null) {
                domains.ipv6Domain.setInside(this.inside);
            }
            if (domains.originDomain != null) {
                domains.originDomain.setInside(this.inside);
            }

            return domains;
        }

        /**
         * The domain must be non-null, since its account name is written straight away. Its
         * account name is overwritten with the Builder's, and it replaces any origin domain built
         * earlier.
         */
        public Builder buildIpv4Domain(DomainV2 domain) {
            domain.setAccountName(accountName);
            originDomain = domain;
            return this;
        }

        /**
         * A null result leaves the Builder unchanged. An existing IPv6 domain is reused and all
         * its fields overwritten. For each endpoint, a missing section gives "", an empty IPv6 URL
         * falls back to the origin URL, and otherwise the IPv6 URL is used. Example: core with
         * ipv6Url "" and originUrl "h" gives apiUrl "h".
         */
        public Builder buildIpv6Domain(ApiLocationResult result, DomainV2.Type type) {

            if (result == null) {
                return this;
            }

            if (ipv6Domain == null) {
                ipv6Domain = new DomainV2();
            }
            ipv6Domain.setAccountName(this.accountName);
            ipv6Domain.setType(type);
            ipv6Domain.setIpType(DomainV2.IPType.IPV6);
            ipv6Domain.setApiUrl(result.getCore() == null ? "" :
                    (TextUtils.isEmpty(result.getCore().getIpv6Url()) ? result.getCore().getOriginUrl() : result.getCore().getIpv6Url()));
            ipv6Domain.setAuthUrl(result.getAuth() == null ? "" :
                    (TextUtils.isEmpty(result.getAuth().getIpv6Url()) ? result.getAuth().getOriginUrl() : result.getAuth().getIpv6Url()));
            ipv6Domain.setFileUrl(result.getStream() == null ? "" :
                    (TextUtils.isEmpty(result.getStream().getIpv6Url()) ? result.getStream().getOriginUrl() : result.getStream().getIpv6Url()));
            ipv6Domain.setPreviewUrl(result.getPreview() == null ? "" :
                    (TextUtils.isEmpty(result.getPreview().getIpv6Url()) ? result.getPreview().getOriginUrl() : result.getPreview().getIpv6Url()));
            ipv6Domain.setPushUrl(result.getPush() == null ? "" :
                    (TextUtils.isEmpty(result.getPush().getIpv6Url()) ? result.getPush().getOriginUrl() : result.getPush().getIpv6Url()));
            ipv6Domain.setWebmailUrl(result.getWeb() == null ? "" :
                    (TextUtils.isEmpty(result.getWeb().getIpv6Url()) ? result.getWeb().getOriginUrl() : result.getWeb().getIpv6Url()));
            ipv6Domain.setGatewayUrl(result.getGateway() == null ? "" :
                    (TextUtils.isEmpty(result.getGateway().getIpv6Url()) ? result.getGateway().getOriginUrl() : result.getGateway().getIpv6Url()));
            // The SSO URL is filled only when the new OAuth login flag is set and an SSO section
            // exists; otherwise it is "".
            ipv6Domain.setSsoUrl(!result.isNewOAuthLoginFlag() || result.getSso() == null ? "" :
                    (TextUtils.isEmpty(result.getSso().getIpv6Url()) ? result.getSso().getOriginUrl() : result.getSso().getIpv6Url()));
            ipv6Domain.setServerVersion(result.getServerPatchVersion());
            return this;
        }

        /**
         * Mirrors buildIpv6Domain, but every endpoint takes the origin URL with no IPv6 fallback.
         * A missing section gives "", and SSO again depends on the new OAuth login flag.
         */
        public Builder buildOriginDomain(ApiLocationResult result, DomainV2.Type type) {

            if (result == null) {
                return this;
            }

            if (originDomain == null) {
                originDomain = new DomainV2();
            }
            originDomain.setAccountName(this.accountName);
            originDomain.setType(type);
            originDomain.setIpType(DomainV2.IPType.IPV4);
            originDomain.setApiUrl(result.getCore() == null ? "" : result.getCore().getOriginUrl());
            originDomain.setAuthUrl(result.getAuth() == null ? "" : result.getAuth().getOriginUrl());
            originDomain.setFileUrl(result.getStream() == null ? "" : result.getStream().getOriginUrl());
            originDomain.setPreviewUrl(result.getPreview() == null ? "" : result.getPreview().getOriginUrl());
            originDomain.setPushUrl(result.getPush() == null ? "" : result.getPush().getOriginUrl());
            originDomain.setWebmailUrl(result.getWeb() == null ? "" : result.getWeb().getOriginUrl());
            originDomain.setGatewayUrl(result.getGateway() == null ? "" : result.getGateway().getOriginUrl());
            originDomain.setSsoUrl(!result.isNewOAuthLoginFlag() || result.getSso() == null ? "" : result.getSso().getOriginUrl());
            originDomain.setServerVersion(result.getServerPatchVersion());
            return this;
        }

        /**
         * A null map is replaced with an empty HashMap, so code reading the built object never
         * sees null after this call.
         */
        public Builder setCustomFeatureConfig(Map<String, String> customFeatureConfig) {
            this.customFeatureConfig = customFeatureConfig;
            if (this.customFeatureConfig == null) {
                this.customFeatureConfig = new HashMap<String, String>();
            }
            return this;
        }

        /**
         * Same contract as buildIpv4Domain, but for the IPv6 slot: the domain must be non-null,
         * and it replaces any IPv6 domain built from a result.
         */
        public Builder buildIpv6Domain(DomainV2 domain) {
            domain.setAccountName(accountName);
            ipv6Domain = domain;
            return this;
        }

        /**
         * Only recorded here; it reaches the domains when build() runs.
         */
        public Builder setInside(boolean inside) {
            this.inside = inside;
            return this;
        }
    }

}
