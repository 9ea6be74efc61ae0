package com.alibaba.alimei.restfulapi.auth;

import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;

/**
 * Every call returns an RpcServiceTicket. The synchronous flag chooses whether the call blocks,
 * and completion receives the result.
 */
public interface AuthProvider {

    RpcServiceTicket login(boolean synchronous, String account, String password, RpcCallback<Object> completion);

    AuthStore getAuthStore();

    AuthLifecycleListener getAuthLifecycleListener();

    RpcServiceTicket refreshToken(boolean synchronous, String refreshToken, RpcCallback<Object> completion);

    RpcServiceTicket getImageCheckCode(boolean synchronous, String account, int width, int height, RpcCallback<ImageCheckcodeResult> completion);

    RpcServiceTicket verifyImageCheckCode(boolean synchronous, String checkCodeId, String imageCheckCode, RpcCallback<RpcCallback.Void> completion);

    RpcServiceTicket loginWithThirdToken(boolean synchronous, String account, String thirdToken, RpcCallback<Object> completion);

    RpcServiceTicket loginForAlilang(boolean synchronous, String alilangToken, RpcCallback<Object> completion);
}
