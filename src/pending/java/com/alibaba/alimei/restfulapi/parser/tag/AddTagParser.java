/*
 * Parses a tag-creation reply, given as JSON text, into an AddTagResult. The text path checks that
 * the root is an object and reads resultCode through the base class's compact parser. Any code
 * other than 200 becomes a ServiceException that carries resultMsg and the parsed error data;
 * otherwise the data member is mapped with the base Gson instance. All three status-aware
 * overloads throw UnsupportedOperationException, and the final setter override always passes false
 * to the base class.
 */
package com.alibaba.alimei.restfulapi.parser.tag;

import c.m_2;

import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.parser.HttpResponseParser;
import com.alibaba.alimei.restfulapi.response.data.AddTagResult;
import com.alibaba.alimei.restfulapi.support.TypeInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.Response;

import org.apache.http.HttpResponse;

/**
 * Tag操作返回值解析器
 * 
 */
public class AddTagParser extends HttpResponseParser<AddTagResult> {

	@Override
	public AddTagResult handleHttpResponseAsText(String text, Object parser,
			TypeInfo arg2) throws ServiceException,
			NetworkException {
		JsonParser mJsonParser = new JsonParser();
		JsonElement root = mJsonParser.parse(text);
		// An array, primitive or JSON-null root fails here with code 0; malformed text fails
		// earlier, inside JsonParser.parse, with Gson's own exception.
		if (false == root.isJsonObject()) {
			throw new ServiceException(0,
					"服务器端返回的数据格式出错");
		}

		JsonObject object = root.getAsJsonObject();
		// If resultCode is absent, get returns null and getAsString throws NullPointerException,
		// so every reply must include that member.
		int resultCode = this
				.parseResultCodeCompact(object.get("resultCode").getAsString());
		// Any parsed code other than 200 fails. For example, a parsed 404 with no resultMsg throws
		// ServiceException(404, "").
		if (200 != resultCode) {
			String resultMsg = "";
			if (object.has("resultMsg")) {
				resultMsg = object.get("resultMsg").getAsString();
			}
			ServiceException ex = new ServiceException(resultCode, resultMsg);
			ex.setErrorData(parseErrorData(object));
			throw ex;
		}
		// A missing or JSON-null data member makes fromJson return null, so the fallback below
		// returns an empty AddTagResult instead of null.
		JsonElement dataElemnt = object.get("data");
		AddTagResult bean = null;
		bean = gsonInstance().fromJson(dataElemnt, AddTagResult.class);
		if (bean != null) {
			return bean;
		}
		return new AddTagResult();
	}

	@Override
	public AddTagResult handleHttpResponseIncludeStatus(
			HttpResponse httpResponse, Object arg1, TypeInfo arg2)
			throws ServiceException, NetworkException {
		throw new UnsupportedOperationException(this.getClass().getSimpleName()
				+ " do not support handleHttpResponseIncludeStatus");
	}

	@Override
	public AddTagResult handleHttpResponseIncludeStatus(
			m_2 httpResponse, Object arg1, TypeInfo arg2)
			throws ServiceException, NetworkException {
		throw new UnsupportedOperationException(this.getClass().getSimpleName()
				+ " do not support handleHttpResponseIncludeStatus");
	}

	@Override
	public AddTagResult handleHttpResponseIncludeStatus(
			Response httpResponse, Object obj,
			TypeInfo arg2) throws ServiceException, NetworkException {
		throw new UnsupportedOperationException(this.getClass().getSimpleName()
				+ " do not support handleHttpResponseIncludeStatus");
	}

	/**
	 * Final and ignores its argument: every call passes false upward, so neither callers nor
	 * subclasses can switch status handling on.
	 */
	@Override
	public final void ennableHandleResponseIncludeStatus(boolean ennable) {
		super.ennableHandleResponseIncludeStatus(false);
	}

	public static final int STATUS_1200 = 1200;
	public static final int STATUS_2003 = 2003;

	/**
	 * Shared instance, created when the class loads.
	 */
	public static AddTagParser parser = new AddTagParser();

	public AddTagParser() {
		super(false);
	}

}
