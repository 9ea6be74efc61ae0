package com.alibaba.alimei.contact.api;

import com.alibaba.alimei.sdk.model.AddressModel;

import app.account.api.Callback2;

import java.util.List;

/**
 * Description: 通讯录扩展接口<br>
 */
public interface ContactAdditionalApi {

    /**
     * 刷新外域
     */
    void hasExternalArea(String accountName, List<AddressModel> users, Callback2<Boolean> callback);

    /**
     * 是否为外域邮箱地
     *
     * @return 是否是外域地址
     */
    boolean isExernalArea(long accountId, String email);

    /**
     * 是否为外域邮箱地
     *
     * @return 是否是外域地址
     */
    boolean isExternalArea(String accountName, String email);

    /**
     * Callback form of isExternalArea for one address; the answer arrives through callback instead
     * of a return value.
     */
    void hasExternalArea(String accountName, String email, Callback2<Boolean> callback);

    /**
     * 获取外域警告等级
     *
     * @param accountId 账户 ID
     * @return 返回外域警告等级
     */
    int getWaringLevel(long accountId);
}
