package com.alibaba.alimei.restfulapi.v2.parser;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.v2.response.PreviewDocResult;
import com.google.gson.JsonElement;

/**
 * Maps the first entry of the v2 sync answer to a PreviewDocResult; null when the answer has none.
 */
public class PreviewDocParser extends TextHttpResponseParser<PreviewDocResult> {

    public static final PreviewDocParser parser = new PreviewDocParser();

    @Override
    protected PreviewDocResult onHandleResponseData(JsonElement element) {
        JsonElement jsonElement = getV2SyncResultFirsrtItemsJsonElement(element);
        if (jsonElement != null) {
            return gsonInstance().fromJson(jsonElement, PreviewDocResult.class);
        }
        return null;
    }
}
