/*
 * Encodes request parameters for an HTTP POST. getRequestData joins a map into one "key=value&..."
 * string with URL-encoded values, which is the body the SDK's connection helper writes.
 * buildParameterForPost instead fills a UTF-8 form entity on an Apache HttpPost. It expands
 * collections and arrays into repeated keys and sends other objects as JSON, and it logs an
 * equivalent query-style URL.
 */
package com.alibaba.securitysdk.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.securitysdk.common.SDKGlobal;
import com.alibaba.securitysdk.util.ClassUtil;
import com.alibaba.securitysdk.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class HttpRequestHelper {

    private static final String charset = "UTF-8";

	/**
	 * Example: {"a":"x y","b":1} gives "a=x+y&b=1", in map iteration order. Keys are appended as
	 * they are, and a null value becomes the text "null".
	 */
	public static StringBuffer getRequestData(Map<String, Object> requestParameters) {
		StringBuffer stringBuffer = new StringBuffer();        //存储封装好的请求体信息
		try {
			for(Map.Entry<String, Object> entry : requestParameters.entrySet()) {
				stringBuffer.append(entry.getKey())
						.append("=")
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), charset))
						.append("&");
			}
			// Removes the trailing "&" left by the loop. An empty map yields an empty buffer.
			if(stringBuffer.length() > 1) {
				stringBuffer.deleteCharAt(stringBuffer.length() -1);    //删除最后的一个"&"
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stringBuffer;
	}


    public static void buildParameterForPost(HttpPost httpPost, Map<String, Object> requestParameterMap) throws UnsupportedEncodingException {
        // With a null map, no entity is set on the request.
        if(requestParameterMap != null) {
            // sb only builds the URL written to the log; the request body comes from nvps.
            StringBuilder sb = new StringBuilder();
            String uri = httpPost.getURI().toString();
            sb.append(uri);
            int parameterCount = requestParameterMap.size();
            boolean includeParameter=uri.indexOf("?")!=-1;
            if (parameterCount > 0 ) {
                if(!includeParameter) {
                    sb.append("?");
                } else {
                    if(!uri.endsWith("?")) {
                        sb.append("&");
                    }
                }
            }

            List<NameValuePair> nvps = new ArrayList<NameValuePair>(requestParameterMap.size());
            int idx = 0;
            for (Map.Entry<String, Object> entry : requestParameterMap.entrySet()) {
                // Null values are skipped and do not advance idx.
                if(entry.getValue()!=null){
                    if(entry.getValue() instanceof String||ClassUtil.isPrimitiveOrWrapper(entry.getValue().getClass())){
                        nvps.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
                        sb.append(idx>0&&idx<parameterCount ? "&": "").append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue().toString(), charset));
                    }else if(Collection.class.isAssignableFrom(entry.getValue().getClass())){
                        Collection<?> objs = (Collection<?>)entry.getValue();
                        for (Object obj : objs) {
                            nvps.add(new BasicNameValuePair(entry.getKey(), String.valueOf(obj)));
                            sb.append(idx>0&&idx<parameterCount ? "&": "").append(entry.getKey()).append("=").append(URLEncoder.encode(String.valueOf(obj),charset));
                        }
                    }else if(entry.getValue().getClass().isArray()){
                        // Object and primitive arrays are both read element by
                        // element.
                        Object arr = entry.getValue();
                        for (int i = 0; i < Array.getLength(arr); i++) {
                            Object obj = Array.get(arr, i);
                            nvps.add(new BasicNameValuePair(entry.getKey(), String.valueOf(obj)));
                            sb.append(idx>0&&idx<parameterCount ? "&": "").append(entry.getKey()).append("=").append(URLEncoder.encode(String.valueOf(obj), charset));
                        }
                    }else{
                        // Any other value is sent as its JSON text under a single key.
                        nvps.add(new BasicNameValuePair(entry.getKey(), JSON.toJSONString(entry.getValue())));
                        sb.append(idx>0&&idx<parameterCount ? "&": "").append(entry.getKey()).append("=").append(URLEncoder.encode(String.valueOf(JSON.toJSONString(entry.getValue())), charset));
                    }
                    idx ++;

                }
            }
            // The pairs are form-encoded as UTF-8, and setEntity replaces any entity the request
            // already had.
            HttpEntity entity = new UrlEncodedFormEntity(nvps, charset);
            httpPost.setEntity(entity);
            LogUtil.i(SDKGlobal.TAG, "request post url = " + sb.toString());
        }
    }

}
