/*
 * Fetches the Voip status of another user by unique id for one account. getVoipStatus hands an
 * AccountCheckRunnable and the caller's listener to executeInAnAsyncTask. The runnable's
 * handleExecuteResult builds an RpcCallback that writes either the status or a converted
 * SdkException into the shared ApiResult. It then issues the request through the Voip service for
 * the checked account.
 */
package com.alibaba.alimei.sdk.api.impl;

import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.api.AbsApiImpl;
import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.VoipStatus;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.sdk.api.VoipApi;

public class VoipApiImpl extends AbsApiImpl implements VoipApi{
    //调用API类的构造方法
    VoipApiImpl(String accountName) {
        // Package-private, so instances are created only from within this package.
        super(accountName);
    }
    //访问服务器类的实现
    @Override
    public void getVoipStatus(final String uniqueId, final SDKListener<VoipStatus> listener) {
        // uniqueId and listener are final so the anonymous classes below can capture them.
        executeInAnAsyncTask(new AccountCheckRunnable<VoipStatus>(
                getAccountName()) {
            //处理服务器返回数据
            @Override
            public void handleExecuteResult(ApiResult<VoipStatus> apiResult,
                                            final UserAccountModel userAccount) {
                RpcCallback<VoipStatus> callback = new RpcCallback<VoipStatus>() {
                    @Override
                    public void onSuccess(VoipStatus result) {
                        apiResult.result = result;
                    }
                    // No post-processing is done here; the result was already stored in onSuccess.
                    @Override
                    public void onPostExecute(VoipStatus result) {

                    }

                    @Override
                    public void onServiceException(ServiceException exception) {
                        // Service and network failures are both turned into SdkException and
                        // stored in apiResult.exception, so both cases end in one exception type.
                        SdkException e = SdkException.buildSdkException(exception);
                        apiResult.exception = e;
                    }
                    @Override
                    public void onNetworkException(NetworkException exception) {
                        SdkException sdkException = SdkException.buildSdkException(exception);
                        apiResult.exception = sdkException;
                    }
                };
                //发送网络请求到服务器端
                AlimeiResfulApi.getVoipService(userAccount.accountName, false)
                        .getTargetStatus(uniqueId, callback);
            }
        }, listener);
    }
}
