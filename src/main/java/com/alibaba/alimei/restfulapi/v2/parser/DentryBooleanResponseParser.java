package com.alibaba.alimei.restfulapi.v2.parser;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.v2.response.DentryBooleanResult;
import com.google.gson.JsonElement;

/**
 * Maps the first entry of the v2 update answer to a DentryBooleanResult; null when the answer has none.
 */
public class DentryBooleanResponseParser extends TextHttpResponseParser<DentryBooleanResult> {

    public static final DentryBooleanResponseParser parser = new DentryBooleanResponseParser();

    @Override
    protected DentryBooleanResult onHandleResponseData(JsonElement element) {
        JsonElement jsonElement = getV2UpdateResultFirsrtItemsJsonElement(element);
        if (jsonElement != null) {
            return gsonInstance().fromJson(jsonElement, DentryBooleanResult.class);
        }
        return null;
    }
}
