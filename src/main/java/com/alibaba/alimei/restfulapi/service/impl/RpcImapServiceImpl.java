/*
 * Sends two IMAP configuration calls: a lookup by mail address and a save of IMAP and SMTP host,
 * port and SSL settings. Both build a JsonObject body and send it with doPost through
 * ServiceRequestsBuilder. The lookup passes no token and false as the fourth proxy argument. The
 * save fetches the token through getAccessTokenAndCheckValid and passes true.
 */
package com.alibaba.alimei.restfulapi.service.impl;

import com.alibaba.alimei.restfulapi.auth.AuthProvider;
import com.alibaba.alimei.restfulapi.request.ServiceRequestsBuilder;
import com.alibaba.alimei.restfulapi.response.data.imap.ImapConfigInfo;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcImapService;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;
import com.alibaba.alimei.restfulapi.spi.OpenApiMethods;
import com.alibaba.alimei.restfulapi.spi.http.ServiceClientProxy;
import com.google.gson.JsonObject;

public class RpcImapServiceImpl extends BaseService implements RpcImapService {

    public RpcImapServiceImpl(AuthProvider authProvider, boolean asynchronousService, String accountName) {
        super(authProvider, asynchronousService, accountName);
    }

    @Override
    public RpcServiceTicket getImapConfigInfo(String mailAddress, RpcCallback<ImapConfigInfo> callback) {
        JsonObject data = new JsonObject();
        // Only the address is sent, under "email".
        data.addProperty("email", mailAddress);
        // asked before any account exists, so no access token goes with it
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(),
                OpenApiMethods.METHOD_IMAP_CONFIG_INFO, false);
        return proxy.doPost(ServiceRequestsBuilder.buildGeneralDataServiceRequest(null, data.toString()), callback);
    }

    @Override
    public RpcServiceTicket saveImapConfigInfo(String accountName, String imapHost, int imapPort, boolean imapSSL,
                                               String smtpHost, int smtpPort, boolean smtpSSL,
                                               RpcCallback<RpcCallback.Void> callback) {
        // The accountName parameter goes into the body as "email", while the proxy is built with
        // getAccountName() from BaseService, so the two values are set independently. Ports are
        // written as JSON numbers and the SSL flags as booleans; for example imapPort 993 with
        // imapSSL true gives "imapPort":993,"imapSSL":true.
        JsonObject data = new JsonObject();
        data.addProperty("email", accountName);
        data.addProperty("imapHost", imapHost);
        data.addProperty("imapPort", imapPort);
        data.addProperty("imapSSL", imapSSL);
        data.addProperty("smtpHost", smtpHost);
        data.addProperty("smtpPort", smtpPort);
        data.addProperty("smtpSSL", smtpSSL);
        // Unlike the lookup, this proxy gets true as its fourth argument.
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(),
                OpenApiMethods.METHOD_IMAP_SAVE_CONFIG_INFO, true);
        return proxy.doPost(ServiceRequestsBuilder.buildGeneralDataServiceRequest(getAccessTokenAndCheckValid(),
                data.toString()), callback);
    }
}
