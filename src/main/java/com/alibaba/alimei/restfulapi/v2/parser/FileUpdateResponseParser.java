package com.alibaba.alimei.restfulapi.v2.parser;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.v2.response.FileUpdateResult;
import com.google.gson.JsonElement;

/**
 * Maps the first entry of the v2 update answer (its items) to a FileUpdateResult; null when the answer has none.
 */
public class FileUpdateResponseParser extends TextHttpResponseParser<FileUpdateResult> {
    public static final FileUpdateResponseParser parser = new FileUpdateResponseParser();

    @Override
    protected FileUpdateResult onHandleResponseData(JsonElement element) {
        JsonElement jsonElement = getV2UpdateResultFirsrtItemsJsonElement(element);
        if (jsonElement != null) {
            return gsonInstance().fromJson(jsonElement, FileUpdateResult.class);
        }
        return null;
    }
}
