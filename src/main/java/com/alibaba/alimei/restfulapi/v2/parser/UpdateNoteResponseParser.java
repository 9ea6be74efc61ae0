/*
 * Maps a v2 update response to a NoteUpdateResults; it selects the element with
 * getV2UpdateResultFirsrtItemsJsonElement, not the sync helper, before Gson binding.
 */
package com.alibaba.alimei.restfulapi.v2.parser;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.v2.response.NoteUpdateResults;
import com.google.gson.JsonElement;

public class UpdateNoteResponseParser extends TextHttpResponseParser<NoteUpdateResults>  {

    public static final UpdateNoteResponseParser parser = new UpdateNoteResponseParser();

	@Override
	protected NoteUpdateResults onHandleResponseData(JsonElement element) {
		
		JsonElement jsonElement = getV2UpdateResultFirsrtItemsJsonElement(element);
		
		if( jsonElement != null){
			return  gsonInstance().fromJson(jsonElement, NoteUpdateResults.class);
		}
		
		// Null when the update response carries no element to bind.
		return null;
	}
}
