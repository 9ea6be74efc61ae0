/*
 * Turns an api name, version and parameter map into a request, sends it, and uses fastjson to
 * parse the JSON part of the reply into either a bean class or a TypeReference.
 * getCommonApiRequest adds the shared parameters (api, v, encoded imei and imsi, gps) that every
 * path starts from. requestMTopApi passes the request string built from MTOP_API3BASE to the
 * sender and handles the reply in CustomAsyncDataListener. postMTopApi and syncPostMTopApi instead
 * move the part after the ? into a UTF-8 form body: the first replies through the listener, and
 * the second returns the object parsed by MopPostConnector. The static block registers
 * BaseCardDeserializer globally, so any BaseCard in these replies is built as the subtype its
 * cardNo selects.
 */
package com.cyrarex.kakalib.api;

import android.content.Context;
import android.taobao.apirequest.AsyncDataListener;
import android.taobao.apirequest.ConnectorHelper;
import android.taobao.apirequest.ac;
import android.taobao.apirequest.c;
import android.taobao.apirequest.d;
import android.taobao.apirequest.f;
import android.taobao.apirequest.h;
import android.taobao.apirequest.i;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.cyrarex.kakalib.api.beans.BaseCard;
import com.cyrarex.kakalib.api.beans.CommentCard;
import com.cyrarex.kakalib.api.beans.ExtensionCard;
import com.cyrarex.kakalib.api.beans.PriceCard;
import com.cyrarex.kakalib.api.beans.ProductCard;
import com.cyrarex.kakalib.api.beans.PropertyCard;
import com.cyrarex.kakalib.api.beans.TaoItemCard;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.KakaLibLog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public class KakaLibMTopParserHelper{
	private static final String mtopApi = "http://api.m.taobao.com/rest/api3.do";
	/**
	 * The trailing ? lets generatePostByte split the string built from this base at that mark.
	 */
	public static final String MTOP_API3BASE = mtopApi+"?";
	protected static final String TAG = "KakaLibMTopParserHelper";

	static{
		// 注册BaseCard的反序列化
		try {
			// This registers once per class load on fastjson's global ParserConfig, so it affects
			// every BaseCard parse in the process. A NoClassDefFoundError here is caught and
			// ignored, and the registration is then left undone.
			ParserConfig.getGlobalInstance().putDeserializer(BaseCard.class, new BaseCardDeserializer());
		} catch (NoClassDefFoundError ex) {
			
		}
	}
	
	/**
	 * Reads the whole JSON object first, then picks the bean class from its cardNo value and
	 * converts the object to that class.
	 */
	public static class BaseCardDeserializer implements ObjectDeserializer {

		@Override
		public BaseCard deserialze(DefaultJSONParser parser, Type type,
				Object fieldName) {
			JSONObject jobj = parser.parseObject();
			BaseCard ret = null;
			// Examples: cardNo 1 gives ProductCard, and 4, 7, 8 or 9 give PriceCard. A number not
			// listed, such as 3, gives a plain BaseCard.
			switch (jobj.getInteger("cardNo")) {
				case 1:
					ret = JSONObject.toJavaObject(jobj, ProductCard.class);
					break;
				case 11:
					ret = JSONObject.toJavaObject(jobj, TaoItemCard.class);
					break;
				case 41:
					ret = JSONObject.toJavaObject(jobj, ExtensionCard.class);
					break;
				case 4:
				case 7:
				case 8:
				case 9:
					ret = JSONObject.toJavaObject(jobj, PriceCard.class);
					break;
				case 2:
					ret = JSONObject.toJavaObject(jobj, CommentCard.class);
					break;
				case 6:
					ret = JSONObject.toJavaObject(jobj, PropertyCard.class);
					break;
				default:
					ret = JSONObject.toJavaObject(jobj, BaseCard.class);
					break;
			}
			
			return ret;
		}

		@Override
		public int getFastMatchToken() {
			// This is the value fastjson reads as the leading token it expects before calling this
			// deserializer.
			return 12;
		}
		
	}
	
	
	/**
	 * 异步请求mtop的api接口,以一个JavaBean的类方式返回
	 */
	public static <T> c requestMTopApi(Context context, String api, String apiVersion, HashMap<String, String> paramMap, HttpRequstCallback<T> requestListener, Class<T> classz){
		// Delegates with no post map and returns the c produced by the full overload.
		return requestMTopApi(context, api, apiVersion, paramMap, null, requestListener, classz);
	}
	
	/**
	 * 根据TypeReference从json数据中构造出对应的结果，适用于泛型列表等解析式
	 */
	public static <T> c requestMTopApi(Context context, String api, String apiVersion, HashMap<String, String> paramMap, HttpRequstCallback<T> requestListener, TypeReference<?> typeReference){
		// Passes null for classz, so CustomAsyncDataListener parses the reply with typeReference.
		return requestMTopApi(context, api, apiVersion, paramMap, null, requestListener, null, typeReference);
	}
	
	/**
	 * 异步请求mtop的api接口,以一个JavaBean的类方式返回
	 */
	public static <T> c requestMTopApi(Context context, String api, String apiVersion, HashMap<String, String> paramMap, HashMap<String, String> postMap, HttpRequstCallback<T> requestListener, Class<T> classz){
		return requestMTopApi(context, api, apiVersion, paramMap, postMap, requestListener, classz, null);
	}
	
	/**
	 * 根据TypeReference从json数据中构造出对应的结果
	 */
	public static <T> c requestMTopApi(Context context, String api, String apiVersion, HashMap<String, String> paramMap, HashMap<String, String> postMap, HttpRequstCallback<T> requestListener, Class<T> classz, TypeReference<?> typeReference){
		// The listener receives api in its url field, so failure logs show the api name.
		AsyncDataListener asynsDataListener = new CustomAsyncDataListener<T>(api, requestListener, classz, typeReference);
		ac apiRequest = getCommonApiRequest(context, api, apiVersion);
		// Caller parameters are added before the postMap entries, which is the reverse of the
		// order in postMTopApi. Both go in through b.
		if (paramMap != null && !paramMap.isEmpty()) {
			Iterator<Entry<String, String>> i = paramMap.entrySet().iterator();
			while (i.hasNext()) {
				Entry<String, String> e = i.next();
				String key = e.getKey();
				String value = e.getValue();
				apiRequest.b(key, value);
			}
		}
		if (postMap != null) {
			for (Entry<String, String> e : postMap.entrySet()) {
				apiRequest.b(e.getKey(), e.getValue());
			}
		}
		String url = generalRequestUrl(apiRequest);
		// onHttpLoadingStarted fires before the send call, so the callback has already seen
		// started even if that call throws.
		if (requestListener != null) {
			requestListener.onHttpLoadingStarted();
		}
		// Returns what f's instance returns for the request string and listener. The listener's
		// onDataArrive is where the reply is handled.
		c asyncToken = f.a().a(url, asynsDataListener);
		return asyncToken;
	}
	
	/**
	 * 异步发送mtop的api接口请求,以一个JavaBean的类方式返回
	 */
	public static <T> c postMTopApi(Context context, String api, String apiVersion, HashMap<String, String> paramMap, HttpRequstCallback<T> requestListener, Class<T> classz){
		return postMTopApi(context, api, apiVersion, paramMap, null, requestListener, classz, null);
	}
	
	/**
	 * 异步发送mtop的api接口请求,根据TypeReference从json中构建出需要的对象
	 */
	public static <T> c postMTopApi(Context context, String api, String apiVersion, HashMap<String, String> paramMap, HashMap<String, String> postMap, HttpRequstCallback<T> requestListener, Class<T> classz, TypeReference<?> typeReference){
		AsyncDataListener asynsDataListener = new CustomAsyncDataListener<T>(api, requestListener, classz, typeReference);
		ac apiRequest = getCommonApiRequest(context, api, apiVersion);
		// Here the postMap entries go in first and paramMap after them.
		if (postMap != null) {
			for (Entry<String, String> e : postMap.entrySet()) {
				apiRequest.b(e.getKey(), e.getValue());
			}
		}
		if (paramMap != null && !paramMap.isEmpty()) {
			Iterator<Entry<String, String>> i = paramMap.entrySet().iterator();
			while (i.hasNext()) {
				Entry<String, String> e = i.next();
				String key = e.getKey();
				String value = e.getValue();
				apiRequest.b(key, value);
			}
		}
		d m = new d();
		byte[] postData = generatePostByte(apiRequest, KakaLibMTopParserHelper.MTOP_API3BASE);
		// Example: an empty query part gives a zero-length body, so the method returns null before
		// onHttpLoadingStarted runs and before anything is sent.
		if (postData == null || postData.length <= 1) {
			return null;
		}
		m.b(true);
		m.a(postData);
		//put header
		HashMap<String,String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
		m.a(headers);
		if (requestListener != null) {
			requestListener.onHttpLoadingStarted();
		}
		KakaLibLog.Logd("_p", "sync req start...");
		// Sends to mtopApi, which lacks the trailing ?, with the parameters carried in m's body
		// rather than in the address.
		c asyncToken = f.a().a(mtopApi, asynsDataListener, m);
		
		return asyncToken;
	}
	
	/**
	 * 同步发送mtop的api接口请求,以一个JavaBean的类方式返回
	 */
	public static <T> T syncPostMTopApi(Context context, String api, String apiVersion, HashMap<String, String> paramMap, Class<T> classz){
		// Delegates with a null typeReference, so only classz drives parsing.
		return syncPostMTopApi(context, api, apiVersion, paramMap, classz, null);
	}
	
	/**
	 * 同步发送mtop的api接口请求,根据TypeReference从json中生成对象
	 */
	public static <T> T syncPostMTopApi(Context context, String api, String apiVersion, HashMap<String, String> paramMap, Class<T> classz, TypeReference<?> typeReference){
		// There is no postMap here, so only the common parameters and paramMap form the body.
		ac apiRequest = getCommonApiRequest(context, api, apiVersion);
		if (paramMap != null && !paramMap.isEmpty()) {
			Iterator<Entry<String, String>> i = paramMap.entrySet().iterator();
			while (i.hasNext()) {
				Entry<String, String> e = i.next();
				String key = e.getKey();
				String value = e.getValue();
				apiRequest.b(key, value);
			}
		}
		d m = new d();
		byte[] postData = generatePostByte(apiRequest, KakaLibMTopParserHelper.MTOP_API3BASE);
		if (postData == null || postData.length <= 1) {
			return null;
		}
		m.b(true);
		m.a(postData);
		//put headers
		HashMap<String,String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
		m.a(headers);
		// MopPostConnector parses the reply, trying the bean class before typeReference.
		ConnectorHelper connector = new MopPostConnector<T>(mtopApi, classz, typeReference);
		// The cast to T is unchecked and erased at run time, so a mismatched type only surfaces as
		// ClassCastException where the caller uses the value.
		T o = (T) f.a().a(connector, m);
		return o;
	}
	
	/**
	 * Keeps only what follows the first ? in the string built from base, encoded as UTF-8.
	 * Example: for "X?api=a&v=1" the body is "api=a&v=1". With no ?, indexOf gives -1 and the
	 * whole string is kept. On UnsupportedEncodingException the trace is printed and null is
	 * returned, and both callers then return null.
	 */
	private static byte[] generatePostByte(ac apiRequest, String base) {
		String completeUrl = apiRequest.a(base);
		int index = completeUrl.indexOf("?");
		String postData = completeUrl.substring(index + 1);
		byte[] byteData = null;
		try {
			byteData = postData.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return byteData;
	}

	public static String generalRequestUrl(ac mApiRequest) {
		return mApiRequest.a(MTOP_API3BASE);
	}

	/**
	 * 构造带公共参数的请求
	 */
	public static ac getCommonApiRequest(Context context, String api, String version) {
		// This runs with the same three fixed values each time a request is built, before any
		// parameter is added.
		f.a().a(5000, 1000, 10000);
		ac apiRequest = new ac();
		apiRequest.a("api", api);
		apiRequest.a("v", version);
		// A null context skips imei and imsi, but the remaining common parameters are still set.
		if (context != null) {
			apiRequest.a("imei", KaKaLibApiProcesser.getBase64Encrypt(KaKaLibUtils.getIMEI(context)));
			apiRequest.a("imsi", KaKaLibApiProcesser.getBase64Encrypt(KaKaLibUtils.getIMSI(context)));
		}
		// 位置信息，为空时使用"0,0"
		String loactionGpsString = KaKaLibApiProcesser.getLoactionGpsString();
		if (!TextUtils.isEmpty(loactionGpsString)) {
			apiRequest.b("gps", loactionGpsString);
		} else {
			apiRequest.b("gps", "0,0");
		}
		return apiRequest;
	}

	/**
	 * 一个自定义的异步请求返回类，用于在返回的时候转化
	 */
	@SuppressWarnings("hiding")
	private static class CustomAsyncDataListener<T> implements AsyncDataListener {
		/**
		 * Holds the api name passed in by requestMTopApi and postMTopApi; it is used only in the
		 * failure log.
		 */
		private String url;
		private HttpRequstCallback<T> requestCallback;
		private Class<T> beanClazz;
		private TypeReference<?> typeReference;

		public CustomAsyncDataListener(String url, HttpRequstCallback<T> requestCallback, Class<T> clazz, TypeReference<?> typeReference){
			this.url = url;
			this.requestCallback = requestCallback;
			this.beanClazz = clazz;
			this.typeReference = typeReference;
		}
		
		@Override
		public void onProgress(String message, int progress, int total) {
			// With no callback, progress reports are dropped.
			if (requestCallback != null) {
				requestCallback.onProgress(message, progress, total);
			}
		}
		@Override
		public void onDataArrive(i response) {
			try {
				// The reply bytes in response.j are read as UTF-8 and handed to a new h. When its
				// a flag is set, the text of its f field is the JSON to parse. Otherwise its b_3
				// and c fields become a KakaLibMTopRequestException.
				String result = new String(response.j, "UTF-8");
				h mtopResponse = new h();
				mtopResponse.a(result);
				if (mtopResponse.a) {
					String jsonResult = mtopResponse.f.toString();
					T retBean = null;
					boolean isNoClassDefError = false;
					try {
						// beanClazz wins when both are set. With neither set, retBean stays null
						// and the call is reported as failed.
						if(beanClazz != null) {
							retBean = JSON.parseObject(jsonResult, beanClazz);
						} else if(typeReference != null) {
							retBean = JSON.parseObject(jsonResult, (TypeReference<T>) typeReference);
						}
					} catch (NoClassDefFoundError ex) {
						isNoClassDefError = true;
					} catch (NoSuchMethodError ex) {
						isNoClassDefError = true;
					}
					if (requestCallback != null) {
						// 解析结果为空且未发生类加载错误时视为失败
						if(retBean == null && !isNoClassDefError) {
							// A null parse result without such an error is reported as this
							// exception, with error and resultNull, instead of as success.
							KakaLibMTopRequestException kakaLibMTopRequestException = new KakaLibMTopRequestException("error","resultNull");
							requestCallback.onHttpLoadingFailed(kakaLibMTopRequestException);
						} else {
							((HttpRequstCallback<T>)requestCallback).onHttpLoadingEnded(retBean, jsonResult);
						}
					}
				} else {
					// This is thrown inside the try, so it reaches the catch below and is
					// delivered through onHttpLoadingFailed like any parse error.
					throw new KakaLibMTopRequestException(mtopResponse.b_3, mtopResponse.c);
				}
			} catch (Exception e) {
				// Any exception ends here, including one thrown by the callback's own
				// onHttpLoadingEnded. In that case one reply leads to both ended and failed calls.
				KakaLibLog.Logd(TAG, url+"apiDataparseError"+e.getLocalizedMessage());
				if (requestCallback != null) {
					requestCallback.onHttpLoadingFailed(e);
				}
			}
		}
	}
}
