/*
 * Maps a v2 sync response to a SyncProjectResult, binding the element chosen by
 * getV2SyncResultFirsrtItemsJsonElement through the shared gsonInstance().
 */
package com.alibaba.alimei.restfulapi.v2.parser;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.v2.response.SyncProjectResult;
import com.google.gson.JsonElement;

public class SyncProjectResponseParser extends TextHttpResponseParser<SyncProjectResult> {

    /**
     * Single shared instance for callers; this class declares no per-call fields.
     */
    public static final SyncProjectResponseParser parser = new SyncProjectResponseParser();

    @Override
    protected SyncProjectResult onHandleResponseData(JsonElement element) {
        JsonElement jsonElement = getV2SyncResultFirsrtItemsJsonElement(element);
        if(jsonElement!= null){
            return gsonInstance().fromJson(jsonElement, SyncProjectResult.class);

        }
        return null;
    }
}
