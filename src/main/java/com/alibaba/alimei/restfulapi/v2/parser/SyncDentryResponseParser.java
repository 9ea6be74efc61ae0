package com.alibaba.alimei.restfulapi.v2.parser;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.v2.response.SyncDentryResult;
import com.google.gson.JsonElement;

/**
 * Maps the first entry of the v2 sync answer to a SyncDentryResult; null when the answer has none.
 */
public class SyncDentryResponseParser extends TextHttpResponseParser<SyncDentryResult> {

    public static final SyncDentryResponseParser parser = new SyncDentryResponseParser();

    @Override
    protected SyncDentryResult onHandleResponseData(JsonElement element) {
        JsonElement jsonElement = getV2SyncResultFirsrtItemsJsonElement(element);
        if (jsonElement != null) {
            return gsonInstance().fromJson(jsonElement, SyncDentryResult.class);
        }
        return null;
    }
}
