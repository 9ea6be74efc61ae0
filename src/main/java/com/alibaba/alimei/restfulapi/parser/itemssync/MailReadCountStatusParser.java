/*
 * Converts a JSON array response into a list of MailReadStatusResult by deserializing each element
 * in order with the parser's Gson instance.
 */
package com.alibaba.alimei.restfulapi.parser.itemssync;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.response.data.MailReadStatusResult;
import com.alibaba.alimei.restfulapi.support.ARFLogger;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public class MailReadCountStatusParser extends TextHttpResponseParser<List<MailReadStatusResult>> {

    public static final MailReadCountStatusParser parser = new MailReadCountStatusParser();

    private MailReadCountStatusParser() {
    }

    @Override
    protected List<MailReadStatusResult> onHandleResponseData(JsonElement jsonElement) {
        // Stays null unless the response is a non-empty array, so callers get null both for an
        // empty array and for a non-array body (the latter is also logged).
        List<MailReadStatusResult> resultItem = null;
        if (jsonElement.isJsonArray()) {
            JsonArray results = jsonElement.getAsJsonArray();
            int resultSize = results.size();
            if (resultSize == 0) {
                return null;
            }
            resultItem = new ArrayList<MailReadStatusResult>(resultSize);
            JsonElement itemJsonElement = null;
            for (int i = 0 ; i < resultSize; i++) {
                itemJsonElement = results.get(i);
                // Elements are deserialized one by one rather than as a typed list, so a
                // three-element array yields a three-entry list in the same order.
                resultItem.add(gsonInstance().fromJson(itemJsonElement, MailReadStatusResult.class));
            }
        } else {
            ARFLogger.e("服务器端返回的数据格式与约定不符合--->>" + jsonElement);
        }
        return resultItem;
    }
}
