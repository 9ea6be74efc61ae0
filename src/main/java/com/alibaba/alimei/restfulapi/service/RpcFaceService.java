package com.alibaba.alimei.restfulapi.service;

import com.alibaba.alimei.restfulapi.response.data.face.FaceAckResult;
import com.alibaba.alimei.restfulapi.response.data.face.FaceInitResult;
import com.alibaba.alimei.restfulapi.response.data.face.FactInitNewResult;

/**
 * Two flows: cerifyInit with cerifyResult, and cerifyInitNew with cerifyResultNew. The two init
 * calls deliver different result types, FaceInitResult and FactInitNewResult. Both result calls
 * deliver FaceAckResult.
 */
public interface RpcFaceService {

    /**
     * 初始化认证
     *
     * @param enable   是否开启认证
     * @param name     用户真实姓名
     * @param certNo   用户身份证号
     * @param callback 接口结果上报接口
     * @return RpcServiceTicket service ticket
     */
    RpcServiceTicket cerifyInit(boolean enable, String name, String certNo, RpcCallback<FaceInitResult> callback);

    /**
     * 获取人脸认证结果
     *
     * @param param    认证请求参数
     * @param sign     认证加密信息
     * @param callback 接口结果上报接口
     * @return RpcServiceTicket service ticket
     */
    RpcServiceTicket cerifyResult(String param, String sign, RpcCallback<FaceAckResult> callback);

    /**
     * 初始化认证（新SDK流程）
     *
     * @param enable   是否开启认证
     * @param name     用户真实姓名
     * @param certNo   用户身份证号
     * @param callback 接口结果上报接口
     * @return RpcServiceTicket service ticket
     */
    RpcServiceTicket cerifyInitNew(boolean enable, String name, String certNo, RpcCallback<FactInitNewResult> callback);

    /**
     * 获取人脸认证结果（新SDK流程）
     *
     * @param bizNo              业务码，用于获取认证结果
     * @param merchantId         商户id，用于内部查询认证状态信息
     * @param faceCertifyVersion 认证系统服端版本
     * @param callback           接口结果上报接口
     * @return RpcServiceTicket service ticket
     */
    RpcServiceTicket cerifyResultNew(String bizNo, String merchantId, long faceCertifyVersion, RpcCallback<FaceAckResult> callback);
}
