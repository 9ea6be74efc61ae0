/*
 * Fetches an email's VoIP status for the account named at construction. getVoipStatus wraps the
 * request in an AccountCheckRunnable and passes it, with the caller's Callback2, to
 * executeInAnAsyncTask. Inside, an RpcCallback writes into the shared ApiResult: the status goes
 * into result on success. On a network or service failure, exception gets an AlimeiSdkException
 * built from the error.
 */
package com.alibaba.alimei.contact.api.impl;

import com.alibaba.alimei.contact.api.VoipApi;
import com.alibaba.alimei.framework.api.AbsApiImpl;
import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.VoipStatus;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcCallbackHelper;

import app.account.api.Callback2;

import java.io.IOException;
import java.util.Map;

public class VoipApiImpl extends AbsApiImpl implements VoipApi {

    /**
     * Package-private, so only code in this package can create one; getAccountName later supplies
     * the account name handed to the base class here.
     */
    VoipApiImpl(String accountName) {
        super(accountName);
    }

    @Override
    public void getVoipStatus(String email, final Callback2<VoipStatus> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<VoipStatus>(getAccountName()) {
            @Override
            public void handleExecuteResult(final ApiResult<VoipStatus> apiResult, final UserAccountModel accountModel) {
                // Declared with the raw RpcCallback type, while the anonymous class itself is
                // typed to VoipStatus.
                RpcCallback callbackRpc = new RpcCallback<VoipStatus>() {
                    @Override
                    public void onSuccess(VoipStatus status) {
                        apiResult.result = status;
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    // Left empty because onSuccess already stored the status in the ApiResult.
                    @Override
                    public void onPostExecute(VoipStatus status) {
                    }

                    // Delegates to the shared pre-execute handling of RpcCallback
                    @Override
                    public void onPreExecute(String s, Map map) throws IOException {
                        RpcCallbackHelper.onPreExecute(this, s, map);
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }
                };

                // Looks up the service by the account model's name from the runnable, not the
                // constructor's, passing false as given; the outcome reaches apiResult only
                // through callbackRpc.
                AlimeiResfulApi.getVoipService(accountModel.accountName, false).getTargetStatus(email, callbackRpc);

            }
        }, callback);
    }
}
