package com.alibaba.alimei.restfulapi.v2.parser;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.v2.data.Todo;
import com.alibaba.alimei.restfulapi.v2.response.TodoUpdateResults;
import com.google.gson.JsonElement;

public class UpdateTodoResponseParser extends TextHttpResponseParser<TodoUpdateResults> {
	
	
	private Todo mOldTodo;
	
	public UpdateTodoResponseParser( Todo oldTodo){
		mOldTodo = oldTodo;
	}
	
	/**
	 * 处理数据
	 */
	@Override
	protected TodoUpdateResults onHandleResponseData(JsonElement element) {
		
		JsonElement jsonElement = getV2UpdateResultFirsrtItemsJsonElement(element);
		
		if( jsonElement != null){
			TodoUpdateResults todoUpdateResult = gsonInstance().fromJson(jsonElement, TodoUpdateResults.class);
			// Attaching mOldTodo lets the caller read it back from the result; skipped on the null
			// path.
			todoUpdateResult.setOldTodo(mOldTodo);
			return todoUpdateResult;
		}
		
		return null;
	}
	
}
