/*
 * Parses a JSON object response the same way as TextHttpResponseParser but without unwrapping a
 * "data" member: after the resultCode check, the whole object goes to the onHandleResponseData
 * hook and then to Gson. It always runs the envelope check, whatever isHandlerResultCode holds,
 * and keeps the parent's constructor.
 */
package com.alibaba.alimei.restfulapi.parser;

import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.support.TypeInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class WebmailHttpResponseParser<T> extends TextHttpResponseParser<T> {

    @Override
    public T handleHttpResponseAsText(String responseText, Object req, TypeInfo responseType)
            throws ServiceException, NetworkException {
        JsonElement element = new JsonParser().parse(responseText);

        // Throws if the body is not a JSON object, since getAsJsonObject is called before any
        // check.
        JsonObject jsonObject = element.getAsJsonObject();
        if (jsonObject.has("resultCode")) {
            int resultCode = parseResultCodeCompact(jsonObject.get("resultCode").getAsJsonPrimitive().getAsString());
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

            // Envelope fields such as resultCode stay in the object, so the target type receives
            // them alongside the payload fields.
            T result = onHandleResponseData(jsonObject);
            if (null != result) {
                return result;
            }

            return handleResponseData(jsonObject, responseType);
        } else {
            // Without resultCode the parsed element is converted directly, as in the parent.
            return handleResponseData(element, responseType);
        }
    }
}
