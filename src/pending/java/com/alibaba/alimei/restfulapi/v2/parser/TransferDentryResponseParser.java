/*
 * Maps a v2 update response to a DentryTransferResult, selecting the element with
 * getV2UpdateResultFirsrtItemsJsonElement and binding it through gsonInstance().
 */
package com.alibaba.alimei.restfulapi.v2.parser;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.v2.response.DentryTransferResult;
import com.google.gson.JsonElement;

public class TransferDentryResponseParser extends TextHttpResponseParser<DentryTransferResult> {

    @Override
    protected DentryTransferResult onHandleResponseData(JsonElement element) {
        JsonElement jsonElement = getV2UpdateResultFirsrtItemsJsonElement(element);
        if (jsonElement != null) {
            return (DentryTransferResult) gsonInstance().fromJson(jsonElement, DentryTransferResult.class);
        }
        // Null when the update response holds no element to bind.
        return null;
    }
}
