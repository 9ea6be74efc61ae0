/*
 * Parses the face-login response into a FaceLoginResult, using a private subclass that also reads
 * certifyParam. Each overload deserializes first: Gson for a JsonElement, or fastjson for a
 * JSONObject with a Gson fallback when fastjson returns null or throws. It then calls parser(),
 * which derives the inherited sign, app_id and params fields from certifyParam. The returned
 * object is the subclass, seen by callers as FaceLoginResult.
 */
package com.alibaba.alimei.restfulapi.parser.face;

import android.text.TextUtils;

import com.alibaba.alimei.restfulapi.parser.HttpResponseParser;
import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.response.data.face.FaceLoginResult;
import com.alibaba.alimei.restfulapi.support.ARFLogger;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonElement;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class FaceLoginParser extends TextHttpResponseParser<FaceLoginResult> {

    /**
     * Public and not final, so this shared instance can be reassigned from outside.
     */
    public static FaceLoginParser parser = new FaceLoginParser();

    @Override
    protected FaceLoginResult onHandleResponseData(JsonElement jsonElement) {
        LoginWithFaceInnerResult result = null;
        // A null or non-object element, such as a JSON array, yields null before any parsing.
        if (jsonElement == null || !jsonElement.isJsonObject()) {
            return result;
        }

        // The subclass is the target so that certifyParam is read from the JSON as well.
        result = HttpResponseParser.gsonInstance().fromJson(jsonElement, LoginWithFaceInnerResult.class);
        // Derived fields depend on certifyParam, so this call must follow deserialization.
        result.parser();

        return result;
    }

    protected FaceLoginResult onHandleResponseData(JSONObject jsonObject) {
        LoginWithFaceInnerResult result = null;
        if (jsonObject == null) {
            return result;
        }

        try {
            result = JSON.parseObject(jsonObject.toJSONString(), LoginWithFaceInnerResult.class);
            if (result == null) {
                // Covers the case where fastjson returns null without throwing.
                result = HttpResponseParser.gsonInstance().fromJson(jsonObject.toJSONString(), LoginWithFaceInnerResult.class);
            }
        } catch (Throwable throwable) {
            // This overwrites the exception's trace with the current stack, so the log shows this
            // catch rather than the parse site.
            throwable.fillInStackTrace();
            ARFLogger.f("FaceInitParser fastjson parse fail, json: " + jsonObject.toJSONString(), throwable);
            // An exception from this Gson fallback is not caught here.
            result = HttpResponseParser.gsonInstance().fromJson(jsonObject.toJSONString(), LoginWithFaceInnerResult.class);
        }

        // Runs for whichever parser produced the object, so both routes fill sign, app_id and
        // params alike.
        result.parser();

        return result;
    }

    /**
     * Private, so outside code sees only the FaceLoginResult fields; certifyParam stays internal
     * to this parser.
     */
    private static class LoginWithFaceInnerResult extends FaceLoginResult{
        private static final String SIGN = "sign";
        private static final String APP_ID = "app_id";
        private static final String PARAMS = "params";
        public String certifyParam;

        /**
         * Splits certifyParam on '&', then each pair on '='. For example,
         * "sign=a%2Bb&app_id=x&params=y" gives sign "a+b", app_id "x" and params "y". Unknown keys
         * are ignored, and a later duplicate key overwrites an earlier one.
         */
        public void parser() {
            // An empty or null certifyParam leaves the three derived fields as deserialized.
            if (TextUtils.isEmpty(certifyParam)) {
                return;
            }
            String[] base64Value = certifyParam.split("&");
            if (base64Value != null && base64Value.length >0) {
                int length = base64Value.length;
            }
            for (String aValue : base64Value) {
                // Splitting at most once keeps padding such as "params=eHk=" whole, giving the
                // value "eHk=".
                String[] keyValue = aValue.split("\\=", 2);
                if (SIGN.equals(keyValue[0])) {
                    try {
                        // Decoding maps %2B to '+' but a bare '+' to a space.
                        sign = URLDecoder.decode(keyValue[1], "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        // Every Java platform must support UTF-8, so this catch is not expected to
                        // run; on failure sign would stay unchanged.
                        e.printStackTrace();
                    }
                } else if (APP_ID.equals(keyValue[0])) {
                    // Kept undecoded, unlike sign and params.
                    app_id = keyValue[1];
                } else if (PARAMS.equals(keyValue[0])) {
                    try {
                        // URL-decoded into params; a later params pair overwrites this one.
                        params = URLDecoder.decode(keyValue[1], "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public String getCertifyParam() {
            return certifyParam;
        }

        public void setCertifyParam(String certifyParam) {
            this.certifyParam = certifyParam;
        }
    }
}
