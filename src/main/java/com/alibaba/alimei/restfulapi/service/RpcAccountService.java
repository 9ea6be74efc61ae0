package com.alibaba.alimei.restfulapi.service;

import com.alibaba.alimei.restfulapi.auth.AuthInfo;
import com.alibaba.alimei.restfulapi.auth.ImageCheckcodeResult;
import com.alibaba.alimei.restfulapi.auth.RefreshAuthInfo;

/**
 * 认证服务
 */
public interface RpcAccountService {

    /**
     * 登录
     * @param userName 用户名
     * @param password 密码
     * @param clientId restful api 里面的 clientid
     * @param clientSecret restful api 里面的 clientsecret
     * @param deviceId 设备 id
     * @param deviceName 当前执行的设备名称
     * @param appKey app key
     * @param appVersion 当前编译的版本号
     * @param needCheckCode 校验码
     * @param callback 回调函数
     */
    RpcServiceTicket login(String userName,
                           String password,
                           String clientId,
                           String clientSecret,
                           String deviceId,
                           String deviceName,
                           String appKey,
                           String appVersion,
                           String needCheckCode,
                           RpcCallback<AuthInfo> callback);

    /**
     * 阿里语登录
     * @param userName 用户名
     * @param accessToken sso token
     * @param clientId restful api 里面的 clientid
     * @param clientSecret restful api 里面的 clientsecret
     * @param deviceId 设备 id
     * @param deviceName 当前执行的设备名称
     * @param appKey app key
     * @param callback 回调函数
     */
    RpcServiceTicket loginForAlilang(final String userName, final String accessToken,
                                     String clientId, String clientSecret, String deviceId,
                                     String deviceName, String appKey, String appVersion,
                                     RpcCallback<AuthInfo> callback);

    /**
     * 通过 exchange token 登录
     * @param userName 用户名
     * @param exchangeToken exchange token
     * @param clientId restful api 里面的 clientid
     * @param clientSecret restful api 里面的 clientsecret
     * @param deviceId 设备 id
     * @param deviceName 当前执行的设备名称
     * @param callback 回调函数
     */
    RpcServiceTicket loginByExchangeToken(final String userName, final String exchangeToken,
                                     String clientId, String clientSecret, String deviceId,
                                     String deviceName, String exchangeServer , String appVersion,
                                     RpcCallback<AuthInfo> callback);


    /**
     * 验证图片checkcode
     * @param imgName 图片名或者路径
     * @param code 校验码
     * @param token 图片 token
     * @param deviceId 设备 id
     * @param lang 语言，zh-CN，en等
     * @param callback 回调函数
     */
    RpcServiceTicket verifyImageCheckCode(String imgName,
                                          String code,
                                          String token,
                                          String deviceId,
                                          String lang,
                                          RpcCallback<RpcCallback.Void> callback);

    /**
     * 获取图片checkcode
     * @param userName 用户名
     * @param width 宽
     * @param height 高
     * @param token checkcode token
     * @param deviceId 设备 id
     * @param lang 语言，zh-CN，en等
     * @param callback 回调函数
     */
    RpcServiceTicket getImageCheckCode(String userName,
                                       int width,
                                       int height,
                                       String token,
                                       String deviceId,
                                       String lang,
                                       RpcCallback<ImageCheckcodeResult> callback);

    /**
     * 刷新 access token
     * @param clientId restful api 里面的 clientid
     * @param clientSecret restful api 里面的 clientsecret
     * @param refreshToken 刷新用的 refresh_token
     * @param deviceId 设备 id
     * @param callback 回调函数
     */
    RpcServiceTicket refreshAccessToken(String clientId,
                                        String clientSecret,
                                        String refreshToken,
                                        String deviceId,
                                        RpcCallback<RefreshAuthInfo> callback);
}
