package com.alibaba.alimei.sdk.datasource;

import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.model.UserAccountModel;

/**
 * 邮箱账号数据操作接口
 */
public interface AccountAdditionalDatasource {

    /**
     * 删除邮箱账号
     * @param accountId 账号ID
     */
    void removeAccount(long accountId);
    
    /**
     * 加载账号数量
     * @param accountId 账号ID
     * @param callback 回调
     */
    void loadAccountCount(long accountId, SDKListener<Integer> callback);

    /**
     * 保存邮箱账号
     * @param accountModel 邮箱账号
     */
    void saveAccount(UserAccountModel accountModel);
}
