/*
 * Fetches the account's H5 plugin app list and badge counts through ServiceClientProxy using GET,
 * not POST. Each method pairs a JSON body with the validated access token via
 * buildGeneralDataServiceRequest, binds the proxy to one OpenApiMethods endpoint, and sets the
 * parser that turns the reply into a list of H5Item or a map of counts before returning the
 * ticket.
 */
package com.alibaba.alimei.restfulapi.service.impl;

import com.alibaba.alimei.restfulapi.auth.AuthProvider;
import com.alibaba.alimei.restfulapi.parser.h5.H5BadgeParser;
import com.alibaba.alimei.restfulapi.parser.h5.H5Parser;
import com.alibaba.alimei.restfulapi.request.ServiceRequest;
import com.alibaba.alimei.restfulapi.request.ServiceRequestsBuilder;
import com.alibaba.alimei.restfulapi.response.data.h5.H5Item;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcH5Service;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;
import com.alibaba.alimei.restfulapi.spi.OpenApiMethods;
import com.alibaba.alimei.restfulapi.spi.http.ServiceClientProxy;

import java.util.List;
import java.util.Map;

public class RpcH5ServiceImpl extends BaseService implements RpcH5Service {

    @Override
    public RpcServiceTicket getAccountAppList(RpcCallback<List<H5Item>> callback) {
        // No parameters are needed, so the data is an empty JSON object.
        ServiceRequest request = ServiceRequestsBuilder.buildGeneralDataServiceRequest(getAccessTokenAndCheckValid(), "{}");
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_ACCOUNT_APP_LIST, true);
        proxy.setHttpResponseParser(H5Parser.parser);
        return proxy.doGet(request, callback);
    }

    @Override
    public RpcServiceTicket getBadgeNum(List<String> appOuterIds, RpcCallback<Map<String, Integer>> callback) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"");
        sb.append("appOuterIds");
        sb.append("\"");
        sb.append(":");
        sb.append("[");

        // A null or empty list yields {"appOuterIds":[]}; ids a and b yield
        // {"appOuterIds":["a","b",]} before the final comma is removed, leaving ["a","b"].
        if (appOuterIds != null && !appOuterIds.isEmpty()) {
            for (String id : appOuterIds) {
                sb.append("\"");
                sb.append(id);
                sb.append("\"");
                sb.append(",");
            }

            // drop the trailing comma
            sb.deleteCharAt(sb.length() - 1);

        }

        sb.append("]");
        sb.append("}");

        ServiceRequest request = ServiceRequestsBuilder.buildGeneralDataServiceRequest(getAccessTokenAndCheckValid(), sb.toString());
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_GET_BADGE_NUM, true);
        proxy.setHttpResponseParser(H5BadgeParser.parser);
        // Sent with doGet like getAccountAppList, with the body carried in the general data
        // request.
        return proxy.doGet(request, callback);

    }

    /**
     * Hands provider, sync mode and account name to BaseService for the token, mode and name
     * lookups used above.
     */
    public RpcH5ServiceImpl(AuthProvider accountProvider, boolean asynchronousService, String accountName) {
        super(accountProvider, asynchronousService, accountName);
    }
}
