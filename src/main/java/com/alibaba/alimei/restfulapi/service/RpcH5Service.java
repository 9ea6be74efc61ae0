/*
 * Contract for H5 plugin apps: one call lists the account's apps, the other maps outer app ids to
 * integer badge counts, and both return a ticket.
 */
package com.alibaba.alimei.restfulapi.service;

import com.alibaba.alimei.restfulapi.response.data.h5.H5Item;

import java.util.List;
import java.util.Map;

public interface RpcH5Service {


    /**
     * 获取用户h5插件app列表
     */
    RpcServiceTicket getAccountAppList(RpcCallback<List<H5Item>> callback);
    /**
     * 获取badge number
     */
    RpcServiceTicket getBadgeNum(List<String> appOuterIds, RpcCallback<Map<String, Integer>> callback);

}
