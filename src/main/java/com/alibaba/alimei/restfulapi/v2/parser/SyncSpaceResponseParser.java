/*
 * Maps a v2 sync response to a SyncSpaceResult in two steps: getV2SyncResultFirsrtItemsJsonElement
 * selects an element, then Gson binds it, giving null when nothing is selected.
 */
package com.alibaba.alimei.restfulapi.v2.parser;

import com.alibaba.alimei.restfulapi.parser.HttpResponseParser;
import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.v2.response.SyncSpaceResult;
import com.google.gson.JsonElement;

public class SyncSpaceResponseParser extends TextHttpResponseParser<SyncSpaceResult> {

    public static final SyncSpaceResponseParser parser = new SyncSpaceResponseParser();

	@Override
	protected SyncSpaceResult onHandleResponseData(JsonElement element) {
		// Both helpers are static methods, named here through their declaring classes.
		JsonElement jsonElement = TextHttpResponseParser.getV2SyncResultFirsrtItemsJsonElement(element);
		if(jsonElement != null){

			return HttpResponseParser.gsonInstance().fromJson(jsonElement, SyncSpaceResult.class);
		}
		return null;
	}
}
