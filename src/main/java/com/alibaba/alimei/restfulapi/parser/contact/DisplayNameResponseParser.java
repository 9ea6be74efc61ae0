/*
 * Turns a text HTTP response into a map of string keys to string values. handleHttpResponseAsText
 * first checks that the body parses as JSON, raising an alarm and rejecting it if not, then hands
 * the body to the inherited text handling. handleResponseData binds a JSON element into the map.
 * One shared instance is exposed through parser, since the constructor is private.
 */
package com.alibaba.alimei.restfulapi.parser.contact;

import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.support.TypeInfo;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import app.util4.StringUtils2;
import app.util4.ThrowableUtils;

import com.alibaba.alimei.restfulapi.robot.ARFRobotUtils;

public class DisplayNameResponseParser extends TextHttpResponseParser<HashMap<String, String>> {

    // hot-patch hook: when set, calls are dispatched to the installed patch
    private static transient IpChange $ipChange;

    private static final String TAG = "DisplayNameResponseParser";

    /**
     * The only instance; callers reuse it because the private constructor blocks creating others.
     */
    public static final DisplayNameResponseParser parser;

    private DisplayNameResponseParser() {
    }

    static {
        parser = new DisplayNameResponseParser();
    }

    @Override
    public HashMap<String, String> handleHttpResponseAsText(String respContent, Object requestData, TypeInfo typeInfo) throws ServiceException, NetworkException {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1477896144")) {
            return (HashMap) change.ipc$dispatch("-1477896144", new Object[]{this, respContent, requestData, typeInfo});
        }
        // The parse result is thrown away, so this is only a syntax check: a malformed body fails
        // here with code 1004 before the inherited handling sees it.
        try {
            new JsonParser().parse(respContent);
        }catch (Throwable e) {
            ARFRobotUtils.alarm(TAG, String.valueOf(1004), StringUtils2.concatStrings("illegal json: ", respContent),  ThrowableUtils.getStackTraceString(e));
            throw new ServiceException(1004, StringUtils2.concatStrings("illegal json: ", respContent), false);
        }

        return super.handleHttpResponseAsText(respContent, requestData, typeInfo);
    }

    @Override
    public HashMap<String, String> handleResponseData(JsonElement dataEl, TypeInfo typeInfo) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-721393328")) {
            return (HashMap) change.ipc$dispatch("-721393328", new Object[]{this, dataEl, typeInfo});
        }
        // An anonymous TypeToken subclass keeps the String, String type arguments, which
        // HashMap.class alone would lose.
        Type type = new TypeToken<HashMap<String, String>>(){}.getType();
        return gsonInstance().fromJson(dataEl, type);
    }



}
