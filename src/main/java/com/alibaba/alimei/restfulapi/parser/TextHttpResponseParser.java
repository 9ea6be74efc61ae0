/*
 * Turns a JSON text response body into a typed result with Gson, optionally checking a
 * "resultCode" envelope first. handleHttpResponseAsText is the entry point: when
 * isHandlerResultCode is set it parses the text, throws ServiceException for any code other than
 * 200, then deserializes the "data" member, or the whole body when there is no "data". Subclasses
 * can take over conversion by returning non-null from the onHandleResponseData hooks, which are
 * always consulted before the handleResponseData Gson fallbacks. The static helpers pull the first
 * entry out of the "folders", "sync" or "update" arrays of a sync-style result.
 */
package com.alibaba.alimei.restfulapi.parser;

import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.support.ARFLogger;
import com.alibaba.alimei.restfulapi.support.TypeInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.Response;

import org.apache.http.HttpResponse;

public class TextHttpResponseParser<T> extends HttpResponseParser<T> {
    /**
     * When false, handleHttpResponseAsText skips all envelope checks and hands the raw text
     * straight to Gson.
     */
    protected boolean isHandlerResultCode = true;

    protected static final String KEY_FOLDERS = "folders";

    protected static final String KEY_ITEMS = "items";

    protected static final String KEY_V2_SYNC = "sync";

    protected static final String KEY_V2_UPDATE = "update";

    /**
     * Returns the first element of the "folders" array, or null when result is not an object,
     * lacks the key, holds a non-array (including JSON null) there, or the array is empty; result
     * itself must not be null.
     */
    protected static final JsonElement getSyncResultItemsJsonElement(JsonElement result) {
        if (result.isJsonObject()) {
            JsonObject jsonObject = result.getAsJsonObject();
            if (!jsonObject.has(KEY_FOLDERS)) {
                return null;
            }

            JsonElement fsElemet = jsonObject.get(KEY_FOLDERS);
            if (null == fsElemet || !fsElemet.isJsonArray()) {
                return null;
            }

            JsonArray fsArray = fsElemet.getAsJsonArray();
            if (null == fsArray || fsArray.size() <= 0) {
                return null;
            }

            return fsArray.get(0);
        }
        return null;
    }
    
    /**
     * Same lookup as getSyncResultItemsJsonElement but on the "sync" array, e.g. {"sync":[a,b]}
     * yields a and {"sync":[]} yields null.
     */
    protected static final JsonElement getV2SyncResultFirsrtItemsJsonElement(JsonElement result) {
    	
    	if (result.isJsonObject()) {
    		JsonObject jsonObject = result.getAsJsonObject();
    		if (!jsonObject.has(KEY_V2_SYNC)){
    			return null;
    		}
    		
    		JsonElement fsElement = jsonObject.get(KEY_V2_SYNC);
    		if (null == fsElement || !fsElement.isJsonArray()){
    			return null;
    		}
    		
    		JsonArray fsArray = fsElement.getAsJsonArray();
    		if(null == fsArray || fsArray.size() <= 0){
    			return null;
    		}
    		
    		return fsArray.get(0);
    	}
    	return null;
    }
    
    /**
     * Same lookup on the "update" array; any non-object input also yields null.
     */
    protected static final JsonElement getV2UpdateResultFirsrtItemsJsonElement(JsonElement result) {
    	
    	if (result.isJsonObject()) {
    		JsonObject jsonObject = result.getAsJsonObject();
    		if (!jsonObject.has(KEY_V2_UPDATE)){
    			return null;
    		}
    		
    		JsonElement fsElement = jsonObject.get(KEY_V2_UPDATE);
    		if (null == fsElement || !fsElement.isJsonArray()){
    			return null;
    		}
    		
    		JsonArray fsArray = fsElement.getAsJsonArray();
    		if(null == fsArray || fsArray.size() <= 0){
    			return null;
    		}
    		
    		return fsArray.get(0);
    	}
    	return null;
    }

    /**
     * 当前存在两种返回： 1. {"resultCode":"200","resultMsg":"success"
     *
     * ,"data":{"exchangeId":2,
     * "entityId":"abNwWob4JqsB4jdJeYaiFzI8u6uKOUBg"},"extInfo":null,"errorInfo":null}
     * 2. {"exchangeId":2,
     * "entityId":"abNwWob4JqsB4jdJeYaiFzI8u6uKOUBg"}
     */
    public TextHttpResponseParser() {
        super(false);
    }

    @Override
    public T handleHttpResponseAsText(String responseText, Object req, TypeInfo responseType)
            throws ServiceException, NetworkException {
        // getAsJsonObject below throws if the text is valid JSON but not an object, so this path
        // expects an object body.
        if (isHandlerResultCode) {
            JsonElement resultElement = new JsonParser().parse(responseText);
            JsonObject jsonObject = resultElement.getAsJsonObject();
            if (jsonObject.has("resultCode")) {
                int resultCode = parseResultCodeCompact(jsonObject.getAsJsonPrimitive("resultCode").getAsString());
                // Both envelope shapes are accepted; only the one carrying resultCode is checked,
                // and the message is null when resultMsg is absent.
                if (200 != resultCode) {
                    String resultMsg = jsonObject.has("resultMsg")? jsonObject.get("resultMsg").getAsString() : null;
                    ServiceException exception = new ServiceException(resultCode, resultMsg);
                    exception.setErrorData(HttpResponseParser.parseErrorData(jsonObject));
                    throw exception;
                }

                // Void类型直接转换
                if (RpcCallback.Void.class.isAssignableFrom(responseType.getRawType())) {
                    return (T) RpcCallback.Void.instance();
                }

                if (jsonObject.has("data")) {
                    JsonElement dataElem = jsonObject.get("data");
                    // The subclass hook wins whenever it returns non-null; null means use Gson.
                    T result = onHandleResponseData(dataElem);
                    if (null != result) {
                        return result;
                    }

                    if (dataElem.isJsonObject()) {
                        return handleResponseData(dataElem, responseType);
                    } else if (dataElem.isJsonPrimitive()) {
                        //some api just return a answer
                        return handleResponseData(dataElem.getAsString(), responseType);
                    } else {
                        // Reached for arrays and JSON null under "data"; both are logged and
                        // rejected with code 0.
                        String errorDesc =
                                "handleHttpResponseAsText cannot handle json content : " + responseText;
                        // 直接打印错误日志
                        ARFLogger.e(errorDesc);
                        throw new ServiceException(0, errorDesc, false);
                    }
                } else {
                    T result = onHandleResponseData(responseText);
                    if (null != result) {
                        return result;
                    }

                    return handleResponseData(responseText, responseType);
                }
            } else {
                // An object without resultCode (the second shape in the constructor comment) is
                // deserialized as a whole.
                return handleResponseData(resultElement, responseType);
            }
        }
        return handleResponseData(responseText, responseType);
    }

    @Override
    public T handleHttpResponseIncludeStatus(HttpResponse res, Object req, TypeInfo responseType)
            throws ServiceException, NetworkException {
        throw new UnsupportedOperationException(getClass().getName()+" do not support handleHttpResponseIncludeStatus");
    }

    @Override
    public T handleHttpResponseIncludeStatus(Response response, Object req, TypeInfo responseType)
            throws ServiceException, NetworkException {
        throw new UnsupportedOperationException(getClass().getName()+" do not support handleHttpResponseIncludeStatus");
    }

    /**
     * Only the raw class is passed to Gson, so type arguments carried by responseType play no part
     * in conversion.
     */
    public T handleResponseData(JsonElement dataElem, TypeInfo responseType) {
        return (T) gsonInstance().fromJson(dataElem, responseType.getRawType());
    }

    public T handleResponseData(String responseBody, TypeInfo responseType) {
        return (T) gsonInstance().fromJson(responseBody, responseType.getRawType());
    }

    /**
     * Hook for subclasses; returning null falls through to the default Gson conversion.
     */
    protected T onHandleResponseData(JsonElement dataElem) {
        return null;
    }

    /**
     * String counterpart of the hook, called with the full response text when the envelope has no
     * "data".
     */
    protected T onHandleResponseData(String dataString) { return null; }
}
