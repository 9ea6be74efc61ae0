/*
 * Turns a response stream into typed results. getResult reads the body as text, strips a callback_
 * wrapper and parses the JSON, then hands it to parseResult. parseResult builds an array or list,
 * an AccessToken, or a single object of the TypeInfo's component type. Read failures surface as
 * NetworkException, and JSON failures, including a null parse, surface as ServiceException.
 * Parsing an AccessToken has a side effect: a successful one with a non-empty token is stored
 * through SDKDbHelper.
 */
package com.alibaba.securitysdk.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.securitysdk.common.SDKGlobal;
import com.alibaba.securitysdk.db.SDKDbHelper;
import com.alibaba.securitysdk.exception.NetworkException;
import com.alibaba.securitysdk.exception.ServiceException;
import com.alibaba.securitysdk.model.AccessToken;
import com.alibaba.securitysdk.model.AccessTokenData;
import com.alibaba.securitysdk.util.LogUtil;
import com.alibaba.securitysdk.util.SDKLogUtil;
import com.alibaba.securitysdk.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HttpResponseHelper {

	private static final String charset = "UTF-8";

	private static final int BUFFER_SIZE = 8192;



	@SuppressWarnings("unchecked")
	public static <T> T getResult(InputStream inputStream, TypeInfo typeInfo, String serverName) throws ServiceException, NetworkException {
        T result = null;
        try {
            String str = readCotentAsString(inputStream);
            // the body may carry tokens, so only the service name is logged
            LogUtil.i(SDKGlobal.TAG, "response " + serverName);
            Object obj = JSON.parse(str);
            result = (T)parseResult(typeInfo, obj);
		} catch (IOException e) {
			// The NetworkException carries an empty url and method and null parameters, because
			// none of these are known at this level.
			throw new NetworkException(e, "", null, "");
		} catch (JSONException e) {
			throw new ServiceException("JSONException", SDKLogUtil.m_StrServiceRspError);
		}
		return result;
	}

	/**
	 * The raw type decides the shape of the result, and the component type decides the class of
	 * each element or of the single object.
	 */
	private static <T> T parseResult(TypeInfo typeInfo, Object data) throws JSONException {
        Object result;
        T t2;
        // A body that parses to null is reported as a service error, not as an empty result.
        if(data == null){
        	throw new JSONException(SDKLogUtil.m_StrServiceRspNull);
        }
        Class<?> type = typeInfo.getRawType();
        boolean isArray = type != null ? type.isArray() : false;
        boolean isCollection = type != null ? Collection.class.isAssignableFrom(type) : false;
        Class<?> dataType = typeInfo.getComponentType();
        if(type != null && (isArray || isCollection)){
            //集合类解析
            if (data instanceof JSONArray) {
        		t2 = (T)convertToList(data, isArray, dataType);
            } else {
				JSONArray dataArray = ((JSONObject)data).getJSONArray("data");
				if (dataArray == null) {
					throw new JSONException(SDKLogUtil.m_StrServiceRspNull);
				}
        		t2 = (T)convertToList(dataArray, isArray, dataType);
            }
            return t2;
        }
        else if(dataType.equals(AccessToken.class)){
            result = (T) JSONObject.toJavaObject((JSONObject) data, dataType);
            if (result != null) {
            	AccessToken accessToken = (AccessToken) result;
            	if (accessToken.isSuccess()) {
            		AccessTokenData accessTokenData = accessToken.getData();
            		if (accessTokenData != null && StringUtils.isNotEmpty(accessTokenData.getAccessToken())) {
            			SDKDbHelper.getInstance().passSecondAuth(accessTokenData.getAccessToken(), accessTokenData.getRefreshToken());
            		}
            	}
            }
        }
        else {
            result = (T) JSONObject.toJavaObject((JSONObject)data, dataType);
        }
        t2 = (T) result;
        return t2;
    }

	/**
	 * Each element must be a JSON object. It is reserialized and parsed into dataType, filling a
	 * typed array when isArray is true or an ArrayList otherwise.
	 */
	private static <T> T convertToList(Object data, boolean isArray,
			Class dataType) {
		T result;
		JSONArray dataJsonObjects = (JSONArray)data;
		int dataSize = dataJsonObjects.size();
		Object temp;
		if(isArray){
			temp = Array.newInstance(dataType, dataSize);
		}else{
			temp = new ArrayList<T>(dataSize);
		}

		for (int idx = 0; idx < dataSize; idx++) {
			JSONObject dataJsonObject = dataJsonObjects.getJSONObject(idx);

			if(isArray){
				Array.set(temp, idx, JSON.parseObject(dataJsonObject.toJSONString(), dataType));
			}else{
				List<T> list = (List<T>)temp;
				list.add((T) JSON.parseObject(dataJsonObject.toJSONString(), dataType));
			}
		}
		result = (T) temp;
		return result;
	}



	/**
	 * Lines are joined with no separator, so line breaks in the body are dropped. Both the reader
	 * and the source stream are closed, even when reading fails.
	 */
	public static String readCotentAsString(InputStream inputStream) throws IOException {
		BufferedReader bufferedReader = null;
		StringBuilder stringBuilder = new StringBuilder();
	    try {
	    bufferedReader = new BufferedReader(new InputStreamReader(inputStream, charset),
	              BUFFER_SIZE);
	    String tempStr = null;
	    while ((tempStr = bufferedReader.readLine()) != null) {
	    	stringBuilder.append(tempStr);
	    }
	    } finally {
	    	if (bufferedReader != null) {
	    		bufferedReader.close();
	    	}
	    	inputStream.close();
	    }
	    String result = stringBuilder.toString();
	    // Unwraps a callback-style reply by keeping what lies after the first "(" and before the
	    // last character: "callback_1({\"a\":1})" becomes "{\"a\":1}".
	    if(result.startsWith("callback_")){
	    	result = result.substring(result.indexOf("(")+1,result.length()-1);
	    }
		return result;
	}

}
