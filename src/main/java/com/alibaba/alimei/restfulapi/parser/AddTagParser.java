/*
 * Parses the JSON text body of an add-tag request into an AddTagResult. The body must be a JSON
 * object whose resultCode, read through parseResultCodeCompact, equals 200; its data member is
 * then mapped with the base class's Gson instance. Any other code raises a ServiceException that
 * carries the code, the resultMsg and the parsed error data. The status-including switch is forced
 * off and both status-based handlers throw, so only the text path works.
 */
package com.alibaba.alimei.restfulapi.parser;

import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.AddTagResult;
import com.alibaba.alimei.restfulapi.support.TypeInfo;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.Response;

import org.apache.http.HttpResponse;

public class AddTagParser extends HttpResponseParser<AddTagResult> {

    private static transient IpChange $ipChange = null;
    public static final int STATUS_1200 = 1200;
    public static final int STATUS_2003 = 2003;
    public static AddTagParser parser = new AddTagParser();

    public AddTagParser() {
        super(false);
    }

    @Override
    public final void ennableHandleResponseIncludeStatus(boolean z) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1902039976")) {
            change.ipc$dispatch("1902039976", new Object[]{this, Boolean.valueOf(z)});
            return;
        }
        // The argument is ignored and false is always passed up, so this parser cannot be switched
        // onto the status-including path; the method is final, so subclasses cannot undo this.
        super.ennableHandleResponseIncludeStatus(false);
    }

    @Override
    public AddTagResult handleHttpResponseAsText(String str, Object obj, TypeInfo typeInfo) throws ServiceException, NetworkException {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-278689315")) {
            return (AddTagResult) change.ipc$dispatch("-278689315", new Object[]{this, str, obj, typeInfo});
        }
        JsonElement parse = new JsonParser().parse(str);
        // A body that is valid JSON but not an object, such as an array or a bare value, is
        // rejected with code 0.
        if (!parse.isJsonObject()) {
            throw new ServiceException(0, "服务器端返回的数据格式出错");
        }
        JsonObject asJsonObject = parse.getAsJsonObject();
        // resultCode must be present: JsonObject.get returns null for a missing member, and
        // getAsString would then throw NullPointerException.
        int parseResultCodeCompact = parseResultCodeCompact(asJsonObject.get("resultCode").getAsString());
        if (200 == parseResultCodeCompact) {
            AddTagResult addTagResult = gsonInstance().fromJson(asJsonObject.get("data"), AddTagResult.class);
            // Gson returns null for a missing or JSON-null data member; in that case an empty
            // AddTagResult is returned, so callers never get null on success.
            return addTagResult != null ? addTagResult : new AddTagResult();
        }
        // resultMsg is optional; without it the exception message is empty.
        String asString = asJsonObject.has("resultMsg") ? asJsonObject.get("resultMsg").getAsString() : "";
        ServiceException serviceException = new ServiceException(parseResultCodeCompact, asString);
        serviceException.setErrorData(parseErrorData(asJsonObject));
        throw serviceException;
    }

    @Override
    public AddTagResult handleHttpResponseIncludeStatus(Response response, Object obj, TypeInfo typeInfo) throws ServiceException, NetworkException {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "250778404")) {
            return (AddTagResult) change.ipc$dispatch("250778404", new Object[]{this, response, obj, typeInfo});
        }
        // Both status-based overloads throw. Together with the switch forced off above, this
        // leaves the text body as the only supported input.
        throw new UnsupportedOperationException(getClass().getSimpleName() + " do not support handleHttpResponseIncludeStatus");
    }

    @Override
    public AddTagResult handleHttpResponseIncludeStatus(HttpResponse httpResponse, Object obj, TypeInfo typeInfo) throws ServiceException, NetworkException {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-596752451")) {
            return (AddTagResult) change.ipc$dispatch("-596752451", new Object[]{this, httpResponse, obj, typeInfo});
        }
        throw new UnsupportedOperationException(getClass().getSimpleName() + " do not support handleHttpResponseIncludeStatus");
    }
}
