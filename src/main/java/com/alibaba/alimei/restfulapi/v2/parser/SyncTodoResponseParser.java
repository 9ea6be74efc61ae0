/*
 * Maps a v2 sync response to a SyncTodoResult: the element picked by
 * getV2SyncResultFirsrtItemsJsonElement is bound with the shared gsonInstance().
 */
package com.alibaba.alimei.restfulapi.v2.parser;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.v2.response.SyncTodoResult;
import com.google.gson.JsonElement;

public class SyncTodoResponseParser  extends TextHttpResponseParser<SyncTodoResult> {

    public static final SyncTodoResponseParser parser = new SyncTodoResponseParser();
	
	/**
	 * 处理数据
	 */
	@Override
	protected SyncTodoResult onHandleResponseData(JsonElement element) {
		
		JsonElement jsonElement = getV2SyncResultFirsrtItemsJsonElement(element);		
		
		if( jsonElement != null){
			return gsonInstance().fromJson(jsonElement, SyncTodoResult.class);
		}
		
		// Returns null instead of an empty result when no element was picked.
		return null;
	}
	
}
