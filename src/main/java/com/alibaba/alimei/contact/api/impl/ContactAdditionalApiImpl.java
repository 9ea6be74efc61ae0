/*
 * Implements the external-area checks by forwarding every call to the ContactAdditionalDatasource
 * singleton. The two hasExternalArea methods wrap their lookup in an AccountCheckRunnable handed
 * to executeInAnAsyncTask with the callback, storing the answer in ApiResult.result. The
 * isExernalArea, isExternalArea and getWaringLevel methods call the datasource directly and return
 * its value to the caller.
 */
package com.alibaba.alimei.contact.api.impl;

import com.alibaba.alimei.contact.api.ContactAdditionalApi;
import com.alibaba.alimei.framework.api.AbsApiImpl;
import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.model.AddressModel;

import contact.ContactAdditionalDatasource;

import app.account.api.Callback2;

import java.util.List;

/**
 * Description: 通讯录扩展接口实现<br>
 *
 */
public class ContactAdditionalApiImpl extends AbsApiImpl implements ContactAdditionalApi {

    /**
     * Gives the base class a null account name; the callback-based methods name their account per
     * call instead.
     */
    public ContactAdditionalApiImpl() {
        super(null);
    }

    /**
     * 刷新外域
     */
    @Override
    public void hasExternalArea(String accountName, final List<AddressModel> users, Callback2<Boolean> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(accountName) {
            @Override
            public void handleExecuteResult(final ApiResult<Boolean> apiResult, UserAccountModel accountModel) {
                // Hands the whole users list and the account name to the datasource in one call.
                apiResult.result = ContactAdditionalDatasource.getInstance().hasExternalArea(accountName, users);
            }
        }, callback);
    }

    /**
     * 是否为外域邮箱地
     *
     * @return 是否是外域地址
     */
    @Override
    public boolean isExernalArea(long accountId, String email) {
        return ContactAdditionalDatasource.getInstance().isExernalArea(accountId, email);
    }

    @Override
    public boolean isExternalArea(String accountName, String email) {
        // Both boolean checks reach the datasource's isExernalArea, differing only in keying the
        // account by name or by id.
        return ContactAdditionalDatasource.getInstance().isExernalArea(accountName, email);
    }

    @Override
    public void hasExternalArea(String accountName, String email, Callback2<Boolean> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(accountName) {
            @Override
            public void handleExecuteResult(final ApiResult<Boolean> apiResult, UserAccountModel accountModel) {
                // Reuses the same datasource check as isExternalArea for one address, but delivers
                // the answer through the callback.
                apiResult.result = ContactAdditionalDatasource.getInstance().isExernalArea(accountName, email);
            }
        }, callback);
    }

    /**
     * 获取外域警告等级
     *
     * @param accountId 账户 ID
     * @return 返回外域警告等级
     */
    @Override
    public int getWaringLevel(long accountId) {
        return ContactAdditionalDatasource.getInstance().getWarningLevel(accountId);
    }
}
