/*
 * Manages IMAP accounts through the open API: add, delete, list, modify and login. Add, delete,
 * list and modify share one path. A request-data object serialises its fields with toJson,
 * buildGeneralDataServicePostRequest pairs that JSON with the validated access token, and a
 * ServiceClientProxy bound to one OpenApiMethods endpoint posts it and returns the ticket. Login
 * builds its own ServiceRequest instead, whose post pairs carry app name, key and version from
 * ApiConfiguration, a fixed value, the login JSON and an fp pair. Every proxy here gets false as
 * its last argument, where the face and H5 services pass true.
 */
package com.alibaba.alimei.restfulapi.service.impl;

import android.content.Context;

import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.ApiConfiguration;
import com.alibaba.alimei.restfulapi.auth.AuthProvider;
import com.alibaba.alimei.restfulapi.auth.ImapAddResp;
import com.alibaba.alimei.restfulapi.auth.ImapDeleteResp;
import com.alibaba.alimei.restfulapi.auth.ImapListResp;
import com.alibaba.alimei.restfulapi.auth.ImapLoginResp;
import com.alibaba.alimei.restfulapi.auth.ImapModifyResp;
import com.alibaba.alimei.restfulapi.request.ServiceRequest;
import com.alibaba.alimei.restfulapi.request.ServiceRequestsBuilder;
import com.alibaba.alimei.restfulapi.request.data.ImapAccountDeleteRequestData;
import com.alibaba.alimei.restfulapi.request.data.ImapAccountModifyRequestData;
import com.alibaba.alimei.restfulapi.request.data.ImapAddAccountRequestData;
import com.alibaba.alimei.restfulapi.request.data.ImapListAccountRequestData;
import com.alibaba.alimei.restfulapi.request.data.ImapLoginRequestData;
import com.alibaba.alimei.restfulapi.request.data.RestfulBaseRequestData;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcImapAccountService;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;
import com.alibaba.alimei.restfulapi.spi.OpenApiMethods;
import com.alibaba.alimei.restfulapi.spi.http.ServiceClientProxy;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RpcImapAccountServiceImpl extends BaseService implements RpcImapAccountService {

    private static final String LOGIN_WITH_PASSWORD = "1";

    private static final String LOGIN_BY_LOGINTOKEN = "2";

    private static final String LOGIN_BY_ALILANGTOKEN = "3";



    @Override
    public RpcServiceTicket addAccount(String imapToken, String subjectToken, String displayName, String address, String refreshToken, String accessToken,
                                       String mailServer, String mailServerPort, String mailEncrypt, String smtpServer, String smtpServerPort,
                                       String smtpEncrypt, String deviceId, RpcCallback<ImapAddResp> callback) {
        // Thirteen strings are passed by position, so swapping two of them still compiles but
        // sends wrong values. Unlike the other request-data objects, this one gets no Context.
        RestfulBaseRequestData dataRequest = new ImapAddAccountRequestData(imapToken, subjectToken, displayName, address,
                refreshToken, accessToken, mailServer, mailServerPort, mailEncrypt, smtpServer, smtpServerPort, smtpEncrypt, deviceId);
        ServiceRequest request = ServiceRequestsBuilder.buildGeneralDataServicePostRequest(getAccessTokenAndCheckValid(), dataRequest.toJson());
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_IMAP_ACCOUNT_ADD, false);
        return proxy.doPost(request, callback);
    }

    @Override
    public RpcServiceTicket delete(String accountEmailAddress, RpcCallback<ImapDeleteResp> callback) {
        // Delete, list, login and modify take the application Context from AlimeiResfulApi to
        // build their request data; addAccount does not.
        Context context = AlimeiResfulApi.getAppContext();
        RestfulBaseRequestData dataRequest = new ImapAccountDeleteRequestData(context, accountEmailAddress);
        ServiceRequest request = ServiceRequestsBuilder.buildGeneralDataServicePostRequest(getAccessTokenAndCheckValid(), dataRequest.toJson());
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_IMAP_ACCOUNT_DELETE, false);
        return proxy.doPost(request, callback);
    }

    @Override
    public RpcServiceTicket list(RpcCallback<ImapListResp> callback) {
        Context context = AlimeiResfulApi.getAppContext();
        RestfulBaseRequestData dataRequest = new ImapListAccountRequestData(context);
        ServiceRequest request = ServiceRequestsBuilder.buildGeneralDataServicePostRequest(getAccessTokenAndCheckValid(), dataRequest.toJson());
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_IMAP_ACCOUNT_LIST, false);
        return proxy.doPost(request, callback);
    }

    @Override
    public RpcServiceTicket login(String emailAddress, String password, RpcCallback<ImapLoginResp> callback) {
        Context context = AlimeiResfulApi.getAppContext();
        ApiConfiguration configuration = AlimeiResfulApi.getConfiguration();
        // Here the access token goes inside the request data, instead of being passed to
        // buildGeneralDataServicePostRequest as the other methods do.
        ImapLoginRequestData dataRequest = new ImapLoginRequestData(context, password, getAccessTokenAndCheckValid());
        // An anonymous request lets login supply its own post pairs instead of the general data
        // request.
        ServiceRequest request = new ServiceRequest() {
            @Override
            public List<NameValuePair> buildPostRequestNameValuePairs() {
                // Runs only when buildPostRequestNameValuePairs is invoked, so the configuration
                // values are read then, not when login is called. The captured configuration and
                // dataRequest must stay effectively final.
                ArrayList<NameValuePair> nvps = ServiceRequestsBuilder.buildLoginNameValuePairs(configuration.getAppName(getAccountName()),
                        configuration.getAppKey(getAccountName()), configuration.getAppVersion(), "4", dataRequest.toJson());
                // The getFp pair is appended after the standard login pairs into the ArrayList
                // that buildLoginNameValuePairs returned.
                nvps.add(new BasicNameValuePair("fp", getFp()));
                return nvps;
            }

            @Override
            public List<NameValuePair> buildRequestNameValuePairs() {
                // Null, because this request provides no plain request pairs.
                return null;
            }

            @Override
            public Object getRequestResultReference() {
                // Null, because no result reference is attached to this request.
                return null;
            }
        };
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_IMAP_ACCOUNT_LOGIN, false);
        return proxy.doPost(request, callback);
    }

    @Override
    public RpcServiceTicket modify(String accountEmailAddress, String refreshToken, String accessTokenExpiresAt, String imapToken, String imapTokenExpiresAt,
                                   String subjectToken, String subjectTokenExpiresAt, String mailServer, String mailServerPort, String mailEncrypt,
                                   String smtpServer, String smtpServerPort, String smtpEncrypt, RpcCallback<ImapModifyResp> callback) {
        Context context = AlimeiResfulApi.getAppContext();
        // Context is followed by thirteen strings in fixed order; the expiry values also travel as
        // strings.
        RestfulBaseRequestData dataRequest = new ImapAccountModifyRequestData(context, accountEmailAddress, refreshToken, accessTokenExpiresAt, imapToken,
                imapTokenExpiresAt, subjectToken, subjectTokenExpiresAt, mailServer, mailServerPort, mailEncrypt, smtpServer, smtpServerPort, smtpEncrypt);
        ServiceRequest request = ServiceRequestsBuilder.buildGeneralDataServicePostRequest(getAccessTokenAndCheckValid(), dataRequest.toJson());
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_IMAP_ACCOUNT_MODIFY, false);
        return proxy.doPost(request, callback);
    }

    /**
     * Hands provider, sync mode and account name to BaseService, which supplies the token, mode
     * and name used by every call above.
     */
    public RpcImapAccountServiceImpl(AuthProvider accountProvider, boolean asynchronousService, String accountName) {
        super(accountProvider, asynchronousService, accountName);
    }
}
