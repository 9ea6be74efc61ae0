package com.alibaba.alimei.restfulapi.v2.parser;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.v2.response.SyncFileResult;
import com.google.gson.JsonElement;

/**
 * Maps the first entry of the v2 sync answer to a SyncFileResult; null when the answer has none.
 */
public class SyncFileResponseParser extends TextHttpResponseParser<SyncFileResult> {
    public static final SyncFileResponseParser parser = new SyncFileResponseParser();

    @Override
    protected SyncFileResult onHandleResponseData(JsonElement element) {
        JsonElement jsonElement = getV2SyncResultFirsrtItemsJsonElement(element);
        if (jsonElement != null) {
            return gsonInstance().fromJson(jsonElement, SyncFileResult.class);
        }
        return null;
    }
}
