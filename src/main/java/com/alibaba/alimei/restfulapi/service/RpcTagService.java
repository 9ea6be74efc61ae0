package com.alibaba.alimei.restfulapi.service;

import com.alibaba.alimei.restfulapi.request.data.beebox.Tag;
import com.alibaba.alimei.restfulapi.response.data.AddTagResult;

/**
 * The calls of the TagService REST service, as its implementation and callers use them.
 */
public interface RpcTagService {

    RpcServiceTicket addTag(Tag tag, RpcCallback<AddTagResult> callback);

    RpcServiceTicket addTag(String tagName, String tagColor, RpcCallback<AddTagResult> callback);

    RpcServiceTicket removeTag(String tagId, RpcCallback<Boolean> callback);

    RpcServiceTicket updateTag(String tagId, String tagName, String tagColor, RpcCallback<Boolean> callback);

    RpcServiceTicket syncTags();
}
