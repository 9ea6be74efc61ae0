/*
 * Parses the JSON text of an items update response into a typed result and leaves the work for
 * each kind of item to subclasses. The text must be a JSON object whose resultCode is 200 or 1200;
 * any other code becomes a ServiceException that carries the server message and the error data. On
 * success a subclass builds a result holding the code. The data object's mails, calendars and
 * contacts arrays are then passed, in that order and only when present, to the matching subclass
 * hooks.
 */
package com.alibaba.alimei.restfulapi.parser.itemsupdate;

import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.parser.HttpResponseParser;
import com.alibaba.alimei.restfulapi.support.TypeInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.Response;

import org.apache.http.HttpResponse;

public abstract class AbsItemsUpdateResponseParser<T> extends HttpResponseParser<T> {

    public static final int STATUS_1200 = 1200;

    @Override
    public T handleHttpResponseAsText(String text, Object object, TypeInfo information) throws ServiceException, NetworkException {
        final JsonParser jsonParser = new JsonParser();
        JsonElement mainElement = jsonParser.parse(text);
        if (!mainElement.isJsonObject()) {
            throw new ServiceException(0, "服务器端返回的数据格式出错");
        }
        JsonObject mainObject = mainElement.getAsJsonObject();
        // The code is read as a string and converted by parseResultCodeCompact, so a value such as
        // "1200" yields 1200 and passes the check below.
        int resultCode = parseResultCodeCompact(mainObject.get("resultCode").getAsString());
        if (200 != resultCode && STATUS_1200 != resultCode) {
            // A missing resultMsg gives an empty message instead of failing.
            String errorMessage = mainObject.has("resultMsg") ? mainObject.get("resultMsg").getAsString() : "";
            ServiceException exception = new ServiceException(resultCode, errorMessage);
            exception.setErrorData(parseErrorData(mainObject));
            throw exception;
        }
        // The result is created before any section is read, so every hook fills the same object.
        T resultObject = newResultByWholeStatus(resultCode);
        JsonObject dataObject = mainObject.get("data").getAsJsonObject();
        if (dataObject.has("mails")) {
            JsonElement resultElement = dataObject.get("mails");
            handleMailsResult(resultObject, resultElement);
        }
        if (dataObject.has("calendars")) {
            JsonElement resultElement = dataObject.get("calendars");
            handleCalendarsResult(resultObject, resultElement);
        }
        if (dataObject.has("contacts")) {
            JsonElement resultElement = dataObject.get("contacts");
            handleContactsResult(resultObject, resultElement);
        }
        return resultObject;
    }

    @Override
    public T handleHttpResponseIncludeStatus(HttpResponse httpResponse, Object object, TypeInfo information)
        throws ServiceException, NetworkException {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " do not support handleHttpResponseIncludeStatus");
    }

    @Override
    public T handleHttpResponseIncludeStatus(Response response, Object object, TypeInfo information)
        throws ServiceException, NetworkException {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " do not support handleHttpResponseIncludeStatus");
    }

    public AbsItemsUpdateResponseParser() {
        super(false);
    }

    /**
     * Whatever the caller passes, false is forwarded, and the method is final. The
     * status-including path therefore stays off; its two overloads above throw
     * UnsupportedOperationException.
     */
    @Override
    public final void ennableHandleResponseIncludeStatus(boolean includeStatus) {
        super.ennableHandleResponseIncludeStatus(false);
    }

    protected abstract T newResultByWholeStatus(int resultCode);

    protected abstract void handleMailsResult(T result, JsonElement resultElement);

    protected abstract void handleCalendarsResult(T result, JsonElement resultElement);

    protected abstract void handleContactsResult(T result, JsonElement resultElement);

}
