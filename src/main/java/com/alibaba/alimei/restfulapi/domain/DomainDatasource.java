package com.alibaba.alimei.restfulapi.domain;

import com.alibaba.alimei.restfulapi.response.data.ConfigFeatureResult;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Storage of mail domain settings per account, in a V1 form (Domain) and a V2 form (Domains).
 */
public interface DomainDatasource {
    /**
     * 获取邮箱域名
     *
     * @param accountName 邮箱地址
     * @return 已保存的域名信息
     */
    Domain queryDomainInfo(String accountName);

    /**
     * 删除邮箱域名信息
     *
     * @param accountName 邮箱地址
     */
    void deleteDomainInfo(String accountName);

    /**
     * Keeps the answer of the config feature call, the names that were asked and when.
     */
    void insertOrUpdateConfigFeature(String accountName, List<String> fetchedConfigNames, ConfigFeatureResult result);

    JsonObject queryConfigFeature(String accountName, String configName);

    List<String> queryConfigFeatureFetchedKeys(String accountName);

    long queryConfigFeatureFetchedTime(String accountName);

    /**
     * 获取邮箱域名
     *
     * @param accountName 邮箱地址
     * @return 已保存的域名信息
     */
    Domain queryDomainInfoV2(String accountName);

    /**
     * 新增或更新邮箱域名
     *
     * @param domainForUpdate 需要更新的域名信息
     */
    void insertOrUpdateDomainInfoV2(Domains domainForUpdate);

    /**
     * Returns the full Domains record for the account; queryDomainInfoV2 picks a single Domain
     * from it.
     */
    Domains queryDomainsInfoV2(String accountName);
}
