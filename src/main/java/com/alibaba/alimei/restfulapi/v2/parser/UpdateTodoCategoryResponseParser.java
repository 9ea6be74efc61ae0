package com.alibaba.alimei.restfulapi.v2.parser;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.v2.data.TodoCategory;
import com.alibaba.alimei.restfulapi.v2.response.TodoCategoryUpdateResults;
import com.google.gson.JsonElement;

public class UpdateTodoCategoryResponseParser extends TextHttpResponseParser<TodoCategoryUpdateResults> {
	
	/**
	 * Held unchanged and set on each non-null result, so callers can pair the response with this
	 * category.
	 */
	private TodoCategory oldTodoCategory;
	
	
	public UpdateTodoCategoryResponseParser( TodoCategory oldTodoCategory){
		
		this.oldTodoCategory = oldTodoCategory;
	}
	
	/**
	 * 处理数据
	 */
	@Override
	protected TodoCategoryUpdateResults onHandleResponseData(JsonElement element) {
		
		JsonElement jsonElement = getV2UpdateResultFirsrtItemsJsonElement(element);
		
		if( jsonElement != null){
			TodoCategoryUpdateResults todoCategoryUpdateResults = gsonInstance().fromJson(jsonElement, TodoCategoryUpdateResults.class);
			
			todoCategoryUpdateResults.setOldTodoCategory(this.oldTodoCategory);
			return todoCategoryUpdateResults;
			
		}
		
		return null;
	}
	
}
