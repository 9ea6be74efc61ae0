/*
 * Reads the same array-shaped read-status response as the list parser, but keeps only its first
 * element as a single MailReadStatusResult.
 */
package com.alibaba.alimei.restfulapi.parser.itemssync;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.response.data.MailReadStatusResult;
import com.alibaba.alimei.restfulapi.support.ARFLogger;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

public class MailReadCountStatusSingleParser extends TextHttpResponseParser<MailReadStatusResult> {

    public static final MailReadCountStatusSingleParser parser = new MailReadCountStatusSingleParser();

    private MailReadCountStatusSingleParser() {
    }

    @Override
    protected MailReadStatusResult onHandleResponseData(JsonElement jsonElement) {
        MailReadStatusResult resultItem = null;
        if (jsonElement.isJsonArray()) {
            JsonArray results = jsonElement.getAsJsonArray();
            int resultSize = results.size();
            // An empty array returns null here, and a non-array body also returns null after its
            // raw element is logged.
            if (resultSize == 0) {
                return null;
            }
            // Elements after index 0 are ignored, so for an array of two results only the first is
            // returned.
            JsonElement itemJsonElement = results.get(0);
            resultItem =  gsonInstance().fromJson(itemJsonElement, MailReadStatusResult.class);

        } else {
            ARFLogger.e("服务器端返回的数据格式与约定不符合--->>" + jsonElement);
        }
        return resultItem;
    }
}
