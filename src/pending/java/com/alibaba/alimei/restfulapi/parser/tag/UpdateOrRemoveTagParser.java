/*
 * Checks the reply to a tag update or removal and reports success as Boolean.TRUE. The text path
 * requires a JSON object root and parses resultCode through the base class. For any code other
 * than 200 it throws ServiceException carrying resultMsg and the parsed error data; a data member,
 * if present, is not read. All three status-aware overloads throw UnsupportedOperationException.
 */
package com.alibaba.alimei.restfulapi.parser.tag;

import c.m_2;

import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.parser.HttpResponseParser;
import com.alibaba.alimei.restfulapi.support.TypeInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.Response;

import org.apache.http.HttpResponse;

/**
 * Tag操作返回值解析器
 * 
 * 
 */
public class UpdateOrRemoveTagParser extends HttpResponseParser<Boolean> {

	@Override
	public Boolean handleHttpResponseAsText(String text, Object arg1,
			TypeInfo arg2) throws ServiceException,
			NetworkException {
		JsonParser mJsonParser = new JsonParser();
		JsonElement root = mJsonParser.parse(text);
		// Code 0 marks a root that is an array, a primitive or JSON null rather than an object.
		if (false == root.isJsonObject()) {
			throw new ServiceException(0, "error type returned from server");
		}

		JsonObject object = root.getAsJsonObject();
		// Throws NullPointerException when resultCode is absent, because get returns null.
		int resultCode = parseResultCodeCompact(object.get("resultCode").getAsString());
		if (200 != resultCode) {
			String resultMsg = "";
			if (object.has("resultMsg")) {
				resultMsg = object.get("resultMsg").getAsString();
			}
			// The message defaults to an empty string when resultMsg is missing, so the exception
			// always carries a non-null message.
			ServiceException ex = new ServiceException(resultCode, resultMsg);
			ex.setErrorData(parseErrorData(object));
			throw ex;
		}
		// Never returns FALSE; failure is signalled only by an exception, so callers need only
		// catch, not test the value.
		return Boolean.TRUE;
	}

	@Override
	public Boolean handleHttpResponseIncludeStatus(HttpResponse arg0,
			Object arg1, TypeInfo arg2) throws ServiceException,
			NetworkException {
		throw new UnsupportedOperationException(this.getClass().getSimpleName()
				+ " do not support handleHttpResponseIncludeStatus");
	}

	@Override
	public Boolean handleHttpResponseIncludeStatus(
			m_2 httpResponse, Object arg1, TypeInfo arg2)
			throws ServiceException, NetworkException {
		throw new UnsupportedOperationException(this.getClass().getSimpleName()
				+ " do not support handleHttpResponseIncludeStatus");
	}

	@Override
	public Boolean handleHttpResponseIncludeStatus(
			Response httpResponse, Object arg1, TypeInfo arg2)
			throws ServiceException, NetworkException {
		throw new UnsupportedOperationException(this.getClass().getSimpleName()
				+ " do not support handleHttpResponseIncludeStatus");
	}

	/**
	 * Shared final instance, built once when the class loads.
	 */
	public static final UpdateOrRemoveTagParser parser = new UpdateOrRemoveTagParser();

	public UpdateOrRemoveTagParser() {
		super(false);
	}

}
