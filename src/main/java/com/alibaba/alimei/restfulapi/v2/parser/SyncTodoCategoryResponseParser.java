/*
 * Maps a v2 sync response to a SyncTodoCategoryResult by selecting an element with
 * getV2SyncResultFirsrtItemsJsonElement and binding it via gsonInstance().
 */
package com.alibaba.alimei.restfulapi.v2.parser;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.v2.response.SyncTodoCategoryResult;
import com.google.gson.JsonElement;

public class SyncTodoCategoryResponseParser extends TextHttpResponseParser<SyncTodoCategoryResult> {

    public static final SyncTodoCategoryResponseParser parser = new SyncTodoCategoryResponseParser();
	
	/**
	 * 处理数据
	 */
	@Override
	protected SyncTodoCategoryResult onHandleResponseData(JsonElement element) {
		
		JsonElement jsonElement = getV2SyncResultFirsrtItemsJsonElement(element);		
		
		
		if( jsonElement != null){
			return gsonInstance().fromJson(jsonElement, SyncTodoCategoryResult.class);
		}
		
		// Null signals that the response held no element to bind; callers must check for it.
		return null;
	}
	
}
