/*
 * Asks the server for the ACCS switch with one HTTP GET and returns it as an int, falling back to
 * ACCS_OFF when no value can be read. getAccsSwitch builds a ServiceRequest carrying only the fp
 * parameter. It turns that into a GET through the shared HttpClientFactory under the internal
 * account name. It then decodes the body and reads data.np from a JSON envelope whose resultCode
 * is 200. A shared instance is kept in sInstance.
 */
package com.alibaba.alimei.restfulapi.service;

import android.text.TextUtils;

import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.exception.TimestampOutoftimeException;
import com.alibaba.alimei.restfulapi.request.ServiceRequest;
import com.alibaba.alimei.restfulapi.spi.OpenApiMethods;
import com.alibaba.alimei.restfulapi.spi.http.DefaultHttpRequestBuilder;
import com.alibaba.alimei.restfulapi.spi.http.HttpClientFactory;
import com.alibaba.alimei.restfulapi.support.ARFLogger;
import com.alibaba.alimei.restfulapi.support.Settings;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RpcInstanceService {
    private static final Object TAG = "RpcInstanceService";
    
    /**
     * getAccsSwitch returns this for most failures, and AccsApi treats 0 as disabled and any other
     * value as enabled.
     */
    public static int ACCS_OFF = 0;
    public static int ACCS_ON = 1;

    /**
     * Get accs switch
     * @throws com.alibaba.alimei.restfulapi.exception.ServiceException
     * @throws com.alibaba.alimei.restfulapi.exception.NetworkException
     * @throws com.alibaba.alimei.restfulapi.exception.TimestampOutoftimeException
     */
    public int getAccsSwitch() throws ServiceException, NetworkException, TimestampOutoftimeException {
        // Only fp is sent. No result reference is given because the response body is parsed by
        // hand below.
        ServiceRequest request = new ServiceRequest() {
            @Override
            public List<NameValuePair> buildRequestNameValuePairs() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("fp", this.getFp()));
                return params;
            }

            @Override
            public Object getRequestResultReference() {
                return null;
            }
        };

        HttpClientFactory factory = AlimeiResfulApi.getHttpClientFactory();
        HttpClient httpClient = factory.newHttpClientForGet(OpenApiMethods.METHOD_ACCS_SWITCH);
        HttpGet request2 = null;
        try {
            // If encoding the parameters fails, request2 stays null and the network call is
            // skipped, ending in ACCS_OFF.
            request2 = DefaultHttpRequestBuilder.DefaultBuilder.buildHttpGet(Settings.INTERNAL_ACCOUNT_NAME, factory, OpenApiMethods.METHOD_ACCS_SWITCH, request);
        } catch (UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);
        }

        if (ARFLogger.isLogI()) {
            ARFLogger.i("getAccsSwitch request = " + request2.toString());
        }

        String responseContent = null;

        if (request2 != null) {
            try {
                HttpResponse response = httpClient.execute(request2);
                // A status other than 200 raises nothing; it falls through to ACCS_OFF.
                if (200 == response.getStatusLine().getStatusCode()) {
                    HttpEntity entity = response.getEntity();

                    // A missing entity is the one case that raises ServiceException instead of
                    // returning ACCS_OFF.
                    if (entity == null)
                        throw new ServiceException(0, "服务器端返回的内容无效");

                    byte[] resContentBytes = null;
                    try {
                        resContentBytes = EntityUtils.toByteArray(entity);
                        if (resContentBytes != null) {
                            // The charset from the Content-Type header is used when present.
                            // Otherwise the configured default charset is used.
                            String contentCharset = EntityUtils.getContentCharSet(entity);
                            String charset = TextUtils.isEmpty(contentCharset) ? Settings.getDefaultCharset() : contentCharset;
                            responseContent = new String(resContentBytes, charset);

                            if (!TextUtils.isEmpty(responseContent)) {
                                if (ARFLogger.isLogI()) {
                                    ARFLogger.i("getAccsSwitch responseContent = " + responseContent);
                                }

                                JsonParser parser = new JsonParser();
                                JsonElement rootElement;
                                try {
                                    rootElement = parser.parse(responseContent);
                                } catch (JsonParseException e) {
                                    ThrowableExtension.printStackTrace(e);
                                    return ACCS_OFF;
                                }
                                // Malformed JSON, or a root that is not a JSON object, gives
                                // ACCS_OFF.
                                if (rootElement == null || !rootElement.isJsonObject()) {
                                    return ACCS_OFF;
                                }
                                JsonObject rootObj = rootElement.getAsJsonObject();
                                if (rootObj.has("resultCode")) {
                                    // For example, {"resultCode":200,"data":{"np":1}} returns 1. A
                                    // resultCode of 500, a missing data field or a data value that
                                    // is not an object falls through to ACCS_OFF.
                                    int resultCode = rootObj.get("resultCode").getAsInt();
                                    if (200 == resultCode) {
                                        if (rootObj.has("data")) {
                                            JsonElement dataElement = rootObj.get("data");
                                            if (dataElement.isJsonObject()) {
                                                try {
                                                    // data is serialized again and parsed with org.json
                                                    // so getInt can read np. A missing or non-numeric np
                                                    // throws JSONException, which is logged and ends in
                                                    // ACCS_OFF.
                                                    JSONObject object = new JSONObject(dataElement.toString());
                                                    return object.getInt("np");
                                                } catch (JSONException e) {
                                                    ThrowableExtension.printStackTrace(e);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (ParseException e) {
                        // Failures while reading or decoding the body become NetworkException. An
                        // IOException from execute itself is only logged and gives ACCS_OFF.
                        throw new NetworkException(e);
                    } catch (IOException e) {
                        throw new NetworkException(e);
                    }

                }
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        return ACCS_OFF;
    }

    /**
     * Created eagerly, and the class has no instance fields, so one object serves every call.
     */
    public static RpcInstanceService sInstance = new RpcInstanceService();
}
