/*
 * Sends face verification requests by hand-building brace-wrapped bodies with unquoted keys and
 * posting them with the validated access token. Every method follows one path: assemble the body
 * string, wrap it with buildGeneralDataServicePostRequest, create a ServiceClientProxy for one
 * OpenApiMethods endpoint, set a parser where one is needed, then doPost and return the ticket.
 */
package com.alibaba.alimei.restfulapi.service.impl;

import com.alibaba.alimei.restfulapi.auth.AuthProvider;
import com.alibaba.alimei.restfulapi.parser.face.FaceInitNewParser;
import com.alibaba.alimei.restfulapi.parser.face.FaceInitParser;
import com.alibaba.alimei.restfulapi.request.ServiceRequest;
import com.alibaba.alimei.restfulapi.request.ServiceRequestsBuilder;
import com.alibaba.alimei.restfulapi.response.data.face.FaceAckResult;
import com.alibaba.alimei.restfulapi.response.data.face.FaceInitResult;
import com.alibaba.alimei.restfulapi.response.data.face.FactInitNewResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcFaceService;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;
import com.alibaba.alimei.restfulapi.spi.OpenApiMethods;
import com.alibaba.alimei.restfulapi.spi.http.ServiceClientProxy;

public class RpcFaceServiceImpl extends BaseService implements RpcFaceService {

    @Override
    public RpcServiceTicket cerifyInit(boolean enable, String name, String certNo, RpcCallback<FaceInitResult> callback) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("enable:");
        sb.append(enable);
        // Identity fields are added only when enabling; with enable false the body is just
        // {enable:false}.
        if (enable) {
            sb.append(",");
            sb.append("certNo:");
            sb.append("\"");
            // A null certNo comes back null from escapeJson, and StringBuilder then writes the
            // four letters null between the quotes.
            sb.append(escapeJson(certNo));
            sb.append("\"");

            sb.append(",");
            sb.append("name:");
            sb.append("\"");
            sb.append(escapeJson(name));
            sb.append("\"");
        }

        sb.append("}");

        ServiceRequest request = ServiceRequestsBuilder.buildGeneralDataServicePostRequest(getAccessTokenAndCheckValid(), sb.toString());
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_FACE_INIT, true);
        // Only the two init calls set a parser; cerifyResult and cerifyResultNew post without one.
        proxy.setHttpResponseParser(FaceInitParser.parser);
        return proxy.doPost(request, callback);
    }

    @Override
    public RpcServiceTicket cerifyInitNew(boolean enable, String name, String certNo, RpcCallback<FactInitNewResult> callback) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("enable:");
        sb.append(enable);
        // Same layout as cerifyInit: disabled requests carry only the flag.
        if (enable) {
            sb.append(",");
            sb.append("certNo:");
            sb.append("\"");
            sb.append(certNo);
            sb.append("\"");

            sb.append(",");
            sb.append("name:");
            sb.append("\"");
            sb.append(name);
            sb.append("\"");
        }

        sb.append("}");

        ServiceRequest request = ServiceRequestsBuilder.buildGeneralDataServicePostRequest(getAccessTokenAndCheckValid(), sb.toString());
        // Targets the new-SDK login endpoint and parses into FactInitNewResult through
        // FaceInitNewParser.
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_LOGIN_NEW_SDK_WITH_FACE, true);
        proxy.setHttpResponseParser(FaceInitNewParser.parser);
        return proxy.doPost(request, callback);
    }

    @Override
    public RpcServiceTicket cerifyResult(String param, String sign, RpcCallback<FaceAckResult> callback) {

        // Values are concatenated straight into quotes: param p and sign s give
        // {param:"p",sign:"s"}.
        ServiceRequest request = ServiceRequestsBuilder.buildGeneralDataServicePostRequest(getAccessTokenAndCheckValid(), "{param:" + "\"" + param + "\"" + "," + "sign:" + "\"" + sign + "\"" + "}");
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_FACE_VERIFY_RESULT, true);
        return proxy.doPost(request, callback);
    }

    @Override
    public RpcServiceTicket cerifyResultNew(String bizNo, String merchantId, long faceCertifyVersion, RpcCallback<FaceAckResult> callback) {

        // The version is written as a bare number: bizNo b, merchantId m and version 2 give
        // {bizNo:"b",merchantId:"m", faceCertifyVersion:2}, with a space before the last key.
        ServiceRequest request = ServiceRequestsBuilder.buildGeneralDataServicePostRequest(getAccessTokenAndCheckValid(), "{bizNo:" + "\"" + bizNo + "\"" + "," + "merchantId:" + "\"" + merchantId + "\"" + "," + " faceCertifyVersion:" + faceCertifyVersion + "}");
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_FACE_VERIFY_NEW_SDK_RESULT, true);
        return proxy.doPost(request, callback);
    }

    /**
     * Hands provider, sync mode and account name to BaseService, which the methods read back
     * through getAccessTokenAndCheckValid, isAsynchronousService and getAccountName.
     */
    public RpcFaceServiceImpl(AuthProvider accountProvider, boolean asynchronousService, String accountName) {
        super(accountProvider, asynchronousService, accountName);
    }

    /**
     * Backslashes are doubled before quotes are escaped; in the other order the backslash added
     * for a quote would itself be doubled, so a"b would end up as a\\"b and close the string
     * early. Correct order turns a"b into a\"b. Control characters pass through unchanged.
     */
    private static String escapeJson(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
