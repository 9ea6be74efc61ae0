package com.alibaba.alimei.sdk.datasource;

import java.util.List;

/**
 * 联系人附加信息数据库操作接口
 */
public interface ContactAdditionalDatasource {

    /**
     * 添加联系人邮箱
     * @param accountId 邮箱账号ID
     * @param emailList 联系人邮箱
     */
    public void addContactEmails(long accountId, List<String> emailList);

    /**
     * 查看联系人邮箱
     * @param accountId 邮箱账号ID
     * @param email 邮箱
     */
    public boolean hasContactEmail(long accountId, String email);
}
