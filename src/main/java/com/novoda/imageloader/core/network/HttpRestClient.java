/*
 * Wraps one shared AsyncHttpClient in static helpers that send GET and POST requests, and builds
 * the RequestParams those requests carry. Callers first build params with one of the builder
 * methods. These add the app name and version, an app key, or the current account's access token,
 * plus an optional data field. Callers then pass the params to get or post with a response
 * handler, which receives the result asynchronously.
 */
package com.novoda.imageloader.core.network;

import android.content.Context;

import com.android.emailcommon.provider.Account;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class HttpRestClient {
	/**
	 * A single client instance serves every call in the process, so any setting applied to it
	 * affects all requests.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	
	public static void get(RequestParams params, String url, AsyncHttpResponseHandler responseHandler) {
		client.get(url, params, responseHandler);
	}
	
	/**
	 * The context and extra headers are forwarded to the library, which can then group requests by
	 * that context.
	 */
	public static void get(Context context, RequestParams params, String url, Header[] headers, AsyncHttpResponseHandler responseHandler) {
		client.get(context, url, headers, params, responseHandler);
	}
	
	public static void post(RequestParams params, String url,  AsyncHttpResponseHandler responseHandler) {
	    client.post(url, params, responseHandler);
	}
	
	public static RequestParams getRequestParams() {
		RequestParams userInfo=new RequestParams();
		userInfo.put("appname", "mailapp_android");
		userInfo.put("appver", "1");	
		return userInfo;
	}
	
	/**
	 * Carries app identity fields and the app key instead of an access token; a null data leaves
	 * the data field out entirely.
	 */
	public static RequestParams getRequestParamsNotContainToken(String data) {
		RequestParams params=new RequestParams();
		params.put("appname", "mailapp_android");
		params.put("appver", "1");
		params.put("appkey", "YOUR_APP_KEY");
		if (data != null) {
		    params.put("data", data);
		}
		
		return params;
	}
	public static String getAccessToken(Context context) {
		String accessToken = Account.getCurrentAccessToken(context);
		return accessToken;
	}
	
	/**
	 * 请求参数封装 包括accessToken
	 */
	public static RequestParams getRequestParamsContainToken(String data,Context context) {
		RequestParams params=new RequestParams();
		// The token is read from the current account on each call, so it follows whichever account
		// is active at that moment.
		String accessToken = getAccessToken(context);
		
		params.put("accesstoken", accessToken);		
		if (data != null) {
		    params.put("data", data);
		}
	
		return params;
	}

	/**
	 * Builds the same token-and-data params as the two-argument variant, reading the token
	 * directly from Account.
	 */
	public static RequestParams getRequestParamsContainToken(String data,String mRequestTimeOut,Context context) {
		RequestParams params=new RequestParams();
		String accessToken = Account.getCurrentAccessToken(context);
		params.put("accesstoken", accessToken);		
		if (data != null) {
		    params.put("data", data);
		}
		
		return params;
	}
}
