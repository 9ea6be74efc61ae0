/*
 * Maps a v2 sync response to a SyncProjectMembersResult: getV2SyncResultFirsrtItemsJsonElement
 * selects the element and the shared gsonInstance() binds it to the result type.
 */
package com.alibaba.alimei.restfulapi.v2.parser;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.v2.response.SyncProjectMembersResult;
import com.google.gson.JsonElement;

public class SyncProjectMembersResponseParser extends TextHttpResponseParser<SyncProjectMembersResult> {

    public static final SyncProjectMembersResponseParser parser = new SyncProjectMembersResponseParser();

    @Override
    protected SyncProjectMembersResult onHandleResponseData(JsonElement element) {
        JsonElement jsonElement = getV2SyncResultFirsrtItemsJsonElement(element);
        if(jsonElement!= null){
            return gsonInstance().fromJson(jsonElement, SyncProjectMembersResult.class);

        }
        // When no element is selected there is no result, so callers receive null rather than an
        // empty object.
        return null;
    }
}
