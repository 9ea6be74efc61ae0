/*
 * Maps a v2 sync response to a SpaceUpdateResult, binding the element chosen by the static
 * getV2SyncResultFirsrtItemsJsonElement with the static gsonInstance().
 */
package com.alibaba.alimei.restfulapi.v2.parser;

import com.alibaba.alimei.restfulapi.parser.HttpResponseParser;
import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.v2.response.SpaceUpdateResult;
import com.google.gson.JsonElement;

/**
 * No shared instance is declared here; callers construct their own parser.
 */
public class SyncSpaceUpdateResponseParser extends TextHttpResponseParser<SpaceUpdateResult> {

	@Override
	protected SpaceUpdateResult onHandleResponseData(JsonElement element) {
		JsonElement jsonElement = TextHttpResponseParser.getV2SyncResultFirsrtItemsJsonElement(element);
		if(jsonElement != null){

			return HttpResponseParser.gsonInstance().fromJson(jsonElement, SpaceUpdateResult.class);
		}
		return null;
	}
}
