package com.alibaba.alimei.restfulapi.v2.parser;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.v2.response.DentryUpdateResult;
import com.google.gson.JsonElement;

/**
 * Maps the first entry of the v2 update answer to a DentryUpdateResult; null when the answer has none.
 */
public class DentryUpdateResponseParser extends TextHttpResponseParser<DentryUpdateResult> {

    public static final DentryUpdateResponseParser parser = new DentryUpdateResponseParser();

    @Override
    protected DentryUpdateResult onHandleResponseData(JsonElement element) {
        JsonElement jsonElement = getV2UpdateResultFirsrtItemsJsonElement(element);
        if (jsonElement != null) {
            return gsonInstance().fromJson(jsonElement, DentryUpdateResult.class);
        }
        return null;
    }
}
