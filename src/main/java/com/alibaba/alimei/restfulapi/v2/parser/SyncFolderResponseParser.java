/*
 * Maps a v2 sync response to a SyncFoldersResult by taking the element that
 * getV2SyncResultFirsrtItemsJsonElement selects and binding it with the shared gsonInstance().
 */
package com.alibaba.alimei.restfulapi.v2.parser;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.v2.response.SyncFoldersResult;
import com.google.gson.JsonElement;

public class SyncFolderResponseParser extends TextHttpResponseParser<SyncFoldersResult> {

    /**
     * Shared instance so callers need not construct their own parser.
     */
    public static final SyncFolderResponseParser parser = new SyncFolderResponseParser();

    @Override
    protected SyncFoldersResult onHandleResponseData(JsonElement element) {
        JsonElement jsonElement = getV2SyncResultFirsrtItemsJsonElement(element);
        if (jsonElement != null) {
            return gsonInstance().fromJson(jsonElement, SyncFoldersResult.class);
        }
        return null;
    }
}
