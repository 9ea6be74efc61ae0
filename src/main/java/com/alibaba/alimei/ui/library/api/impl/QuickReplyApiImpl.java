/*
 * Stores quick-reply phrases per account. Each operation wraps its work in an AccountCheckRunnable
 * built from getAccountName() and passes it with the caller's callback to executeInAnAsyncTask.
 * Inside handleExecuteResult, storage is reached through getDatasource(), which returns the
 * RecordStore from RecordStoreFactory, and the account name from the supplied UserAccountModel
 * keys every read and write. Adding a phrase uses putPair, saving a whole list uses putList, and
 * reading uses loadList. Writes set Boolean.TRUE in apiResult.result, while the read places the
 * loaded list there. Every method here first checks the $ipChange hook and, when it is supported,
 * forwards the call instead of running its body.
 */
package com.alibaba.alimei.ui.library.api.impl;

import com.alibaba.alimei.framework.api.AbsApiImpl;
import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.ui.library.api.QuickReplyApi;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.records.RecordStore;

import storage.RecordStoreFactory;

import app.account.api.Callback2;

import java.util.List;

public class QuickReplyApiImpl extends AbsApiImpl implements QuickReplyApi {
    /**
     * Hook checked at the top of each method; when AndroidInstantRuntime.support accepts that
     * method's id string, the call goes through ipc$dispatch with the receiver and arguments, and
     * the local body is skipped.
     */
    private static transient IpChange $ipChange;
    private RecordStore getDatasource() {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "-1667509768")) {
            return (RecordStore) ipChange2.ipc$dispatch("-1667509768", new Object[]{this});
        }
        // The store is looked up again on every call; this object keeps no reference to it.
        return RecordStoreFactory.getRecordStore();
    }

    public QuickReplyApiImpl(String str) {
        super(str);
    }

    @Override
    public void addPharse(String str, Callback2<Boolean> callback2) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "-756264171")) {
            ipChange2.ipc$dispatch("-756264171", new Object[]{this, str, callback2});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel userAccountModel) {
                IpChange ipChange2 = $ipChange;
                if (AndroidInstantRuntime.support(ipChange2, "-1024041551")) {
                    ipChange2.ipc$dispatch("-1024041551", new Object[]{this, apiResult, userAccountModel});
                    return;
                }
                // Keyed by the account name from userAccountModel; putPair receives the single
                // phrase captured from addPharse.
                QuickReplyApiImpl.this.getDatasource().putPair(userAccountModel.accountName, str);
                apiResult.result = Boolean.TRUE;
            }
        }, callback2);
    }

    @Override
    public void savePharseList(List<String> list, Callback2<Boolean> callback2) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "-81548104")) {
            ipChange2.ipc$dispatch("-81548104", new Object[]{this, list, callback2});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel userAccountModel) {
                IpChange ipChange2 = $ipChange;
                if (AndroidInstantRuntime.support(ipChange2, "-2146320750")) {
                    ipChange2.ipc$dispatch("-2146320750", new Object[]{this, apiResult, userAccountModel});
                    return;
                }
                // Stores the caller's list object as given, under the same account key; this code
                // does not copy it.
                QuickReplyApiImpl.this.getDatasource().putList(userAccountModel.accountName, list);
                apiResult.result = Boolean.TRUE;
            }
        }, callback2);
    }

    @Override
    public void obtainPharseList(Callback2<List<String>> callback2) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "396298783")) {
            ipChange2.ipc$dispatch("396298783", new Object[]{this, callback2});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<List<String>>(getAccountName()) {
            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel userAccountModel) {
                IpChange ipChange2 = $ipChange;
                if (AndroidInstantRuntime.support(ipChange2, "98237648")) {
                    ipChange2.ipc$dispatch("98237648", new Object[]{this, apiResult, userAccountModel});
                    return;
                }
                // Whatever loadList returns, including an empty or null value, becomes the result
                // unchanged.
                apiResult.result = QuickReplyApiImpl.this.getDatasource().loadList(userAccountModel.accountName);
            }
        }, callback2);
    }
}
