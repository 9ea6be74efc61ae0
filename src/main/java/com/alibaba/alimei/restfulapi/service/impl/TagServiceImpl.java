/*
 * Sends tag add, update and remove calls for an account as POST requests. Each method checks its
 * arguments, serializes a request object to JSON and rejects an empty result, then takes the token
 * from getAccessTokenAndCheckValid and builds a ServiceRequest. It hands the request to a new
 * ServiceClientProxy set up with the account name, the asynchronous flag and a per-operation
 * OpenApiMethods constant, with a response parser chosen per operation. The ticket returned by
 * doPost, which also receives the caller's callback, is passed back to the caller.
 */
package com.alibaba.alimei.restfulapi.service.impl;

import android.text.TextUtils;

import com.alibaba.alimei.restfulapi.auth.AuthProvider;
import com.alibaba.alimei.restfulapi.parser.AddTagParser;
import com.alibaba.alimei.restfulapi.parser.UpdateOrRemoveTagParser;
import com.alibaba.alimei.restfulapi.request.ServiceRequest;
import com.alibaba.alimei.restfulapi.request.ServiceRequestsBuilder;
import com.alibaba.alimei.restfulapi.request.data.TagRequestData;
import com.alibaba.alimei.restfulapi.request.data.beebox.Tag;
import com.alibaba.alimei.restfulapi.response.data.AddTagResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;
import com.alibaba.alimei.restfulapi.service.RpcTagService;
import com.alibaba.alimei.restfulapi.spi.OpenApiMethods;
import com.alibaba.alimei.restfulapi.spi.http.ServiceClientProxy;

public class TagServiceImpl extends BaseService implements RpcTagService {

    /**
     * The Tag serializes itself, and its JSON goes through buildBeeboxRequest rather than the
     * general data-service builder used by the other three methods. The response is still read by
     * the same AddTagParser as the name-and-color overload.
     */
    @Override
    public RpcServiceTicket addTag(Tag tag, final RpcCallback<AddTagResult> callback) {
        if (tag == null) {
            throw new IllegalArgumentException("addBeeboxTag 时传入的tag不能为空");
        }
        String jsonData = tag.toJson();
        if (jsonData.length() <= 0) {
            throw new IllegalArgumentException("addBeeboxTag 时tag转换为json数据后不能为空");
        }
        // The token is fetched only after the input checks, so invalid arguments throw
        // IllegalArgumentException before any token lookup takes place.
        String token = getAccessTokenAndCheckValid();
        ServiceRequest request = ServiceRequestsBuilder.buildBeeboxRequest(token, jsonData);

        ServiceClientProxy serviceClientProxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_TAG_ADD, true);
        serviceClientProxy.setHttpResponseParser(AddTagParser.parser);
        return serviceClientProxy.doPost(request, callback);
    }

    /**
     * Only the name is required: the color is not checked and is set on the request data as given,
     * and beebox is set to false so the request goes through the general data-service builder.
     */
    @Override
    public RpcServiceTicket addTag(String tagName, String tagColor, RpcCallback<AddTagResult> callback) {
        if (TextUtils.isEmpty(tagName)) {
            throw new IllegalArgumentException("addTag 时传入的tagName不能为空");
        }
        TagRequestData tagRequestData = new TagRequestData();
        tagRequestData.setName(tagName);
        tagRequestData.setColor(tagColor);
        tagRequestData.setBeebox(false);
        String jsonData = tagRequestData.toJson();
        if (jsonData.length() <= 0) {
            throw new IllegalArgumentException("addTag 时tag转换为json数据后不能为空");
        }
        String token = getAccessTokenAndCheckValid();
        ServiceRequest request = ServiceRequestsBuilder.buildGeneralDataServicePostRequest(token, jsonData);
        ServiceClientProxy serviceClientProxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_TAG_ADD, true);
        serviceClientProxy.setHttpResponseParser(AddTagParser.parser);
        return serviceClientProxy.doPost(request, callback);

    }

    /**
     * Only the id is placed in the request data, with beebox false. The response is read by
     * UpdateOrRemoveTagParser, the same parser updateTag uses, which matches the Boolean callback
     * type.
     */
    @Override
    public RpcServiceTicket removeTag(String tagId, RpcCallback<Boolean> callback) {
        if (TextUtils.isEmpty(tagId)) {
            throw new IllegalArgumentException("update tag error for tagId is null");
        }
        TagRequestData data = new TagRequestData();
        data.setId(tagId);
        data.setBeebox(false);
        String jsonData = data.toJson();
        if (jsonData.length() <= 0) {
            throw new IllegalArgumentException("updateTag error for jsonData length is less equal 0");
        }
        String token = getAccessTokenAndCheckValid();
        ServiceRequest request = ServiceRequestsBuilder.buildGeneralDataServicePostRequest(token, jsonData);
        ServiceClientProxy serviceClientProxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_REMOVE_TAG, true);
        serviceClientProxy.setHttpResponseParser(UpdateOrRemoveTagParser.parser);
        return serviceClientProxy.doPost(request, callback);
    }

    /**
     * The name is checked before the id, so when both are empty the name message is the one
     * thrown. Id, name and color are all sent together, and a null color is set as given, just as
     * in addTag.
     */
    @Override
    public RpcServiceTicket updateTag(String tagId, String tagName, String tagColor, RpcCallback<Boolean> callback) {
        if (TextUtils.isEmpty(tagName)) {
            throw new IllegalArgumentException("update tag error for tagName is null");
        }
        if (TextUtils.isEmpty(tagId)) {
            throw  new IllegalArgumentException("update tag error for tagId is null");
        }
        TagRequestData data = new TagRequestData();
        data.setId(tagId);
        data.setName(tagName);
        data.setColor(tagColor);
        data.setBeebox(false);
        String jsonData = data.toJson();
        if (jsonData.length() <= 0) {
            throw new IllegalArgumentException("updateTag error for jsonData length is less equal 0");
        }
        String token = getAccessTokenAndCheckValid();
        ServiceRequest request = ServiceRequestsBuilder.buildGeneralDataServicePostRequest(token, jsonData);
        ServiceClientProxy serviceClientProxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_UPDATE_TAG, true);
        serviceClientProxy.setHttpResponseParser(UpdateOrRemoveTagParser.parser);
        return serviceClientProxy.doPost(request, callback);

    }

    @Override
    public RpcServiceTicket syncTags() {
        return null;
    }

    /**
     * Passes the auth provider, asynchronous flag and account name unchanged to BaseService.
     */
    public TagServiceImpl(AuthProvider provider, boolean isAsynchronousService, String accountName) {
        super(provider, isAsynchronousService, accountName);
    }
}
