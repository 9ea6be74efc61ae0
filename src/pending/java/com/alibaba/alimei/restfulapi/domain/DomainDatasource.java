package com.alibaba.alimei.restfulapi.domain;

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
     * 新增或更新邮箱域名
     *
     * @param accountName         邮箱地址
     * @param domainInfoForInsert 需要更新的域名信息
     */
    boolean insertOrUpdateDomain(String accountName, Domain domainInfoForInsert);

    /**
     * 删除邮箱域名信息
     *
     * @param accountName 邮箱地址
     */
    boolean deleteDomain(String accountName);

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
