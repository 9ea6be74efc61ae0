/*
 * Gives callers one static way to reach the domain datasource, so they depend on the
 * DomainDatasource interface rather than on its implementation class.
 */
package com.alibaba.alimei.restfulapi.datasource;

import com.alibaba.alimei.restfulapi.domain.DomainDatasource;
import com.alibaba.alimei.restfulapi.domain.DomainDataSourceImpl;

public class AlimeiRestfulDatasourceCenter {

    /**
     * 获取邮箱域名数据源
     */
    public static DomainDatasource getDomainDatasource() {
        // Always returns the same process-wide DomainDataSourceImpl instance.
        return DomainDataSourceImpl.getInstance();
    }
}
