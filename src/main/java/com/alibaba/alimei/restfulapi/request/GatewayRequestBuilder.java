/*
 * Builds ServiceRequest objects for gateway calls as anonymous subclasses: buildGeneralRequest
 * carries an optional JSON string as its body, and buildGeneralGetRequest carries a map of query
 * parameters. Both store the access token with setAccessToken after construction. Headers are
 * built later, when buildRequestHeader calls createGatewayHeaders, which reads the token back
 * through getAccessToken, so the headers use whatever token is set at that moment. Each header map
 * holds Accept, Accept-Language from the library configuration and a trace id taken from the
 * request's getFp; authorization is added only for a non-empty token. Both request types return
 * null for name-value pairs and for the result reference.
 */
package com.alibaba.alimei.restfulapi.request;

import android.text.TextUtils;

import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.utils.StringUtils;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class GatewayRequestBuilder {
    private static transient IpChange $ipChange;
    private static final String ACCEPT = "Accept";
    private static final String ACCEPT_LANGUAGE = "Accept-Language";
    private static final String AUTHORIZATION = "authorization";
    /**
     * Joined with a space and the token through StringUtils.getAppendString to form the
     * authorization value.
     */
    private static final String BEARER = "bearer";
    private static final String JSON_MIME_TYPE = "application/json";
    /**
     * Header name under which each request's getFp value is sent.
     */
    private static final String TRACE_ID = "X-Alimail-Trace-Id";

    /**
     * Returns a new HashMap on every call. A null or empty token leaves out the authorization
     * header entirely instead of sending an empty bearer value.
     */
    private static Map<String, String> createGatewayHeaders(String token, ServiceRequest request) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1257496647")) {
            return (Map) change.ipc$dispatch("1257496647", new Object[]{token, request});
        }
        Map<String, String> headerMap = new HashMap();
        if (!TextUtils.isEmpty(token)) {
            headerMap.put("authorization", StringUtils.getAppendString(BEARER, " ", token));
        }
        // The language is read from the global AlimeiResfulApi configuration when the headers are
        // built, not when the request is created.
        headerMap.put(ACCEPT_LANGUAGE, AlimeiResfulApi.getConfiguration().getLanguage());
        headerMap.put("Accept", "application/json");
        // request must be non-null, since getFp is called on it.
        headerMap.put(TRACE_ID, request.getFp());
        return headerMap;
    }

    /**
     * data is captured by the anonymous request and is not checked or parsed here.
     */
    public static ServiceRequest buildGeneralRequest(String accessToken, final String data) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-194257837")) {
            return (ServiceRequest) change.ipc$dispatch("-194257837", new Object[]{accessToken, data});
        }
        ServiceRequest request = new ServiceRequest() {
            private static transient IpChange $ipChange;

            @Override // com.alibaba.alimei.restfulapi.request.ServiceRequest
            public Map<String, String> buildRequestHeader() {
                IpChange change = $ipChange;
                if (AndroidInstantRuntime.support(change, "1396499534")) {
                    return (Map) change.ipc$dispatch("1396499534", new Object[]{this});
                }
                // Passing this makes the trace id come from the same request object that the
                // headers belong to.
                return GatewayRequestBuilder.createGatewayHeaders(getAccessToken(), this);
            }

            @Override // com.alibaba.alimei.restfulapi.request.ServiceRequest
            public List<NameValuePair> buildRequestNameValuePairs() {
                IpChange change = $ipChange;
                if (AndroidInstantRuntime.support(change, "35944212")) {
                    return (List) change.ipc$dispatch("35944212", new Object[]{this});
                }
                // Returns null because the payload is sent through buildBody, not as form pairs.
                return null;
            }

            @Override // com.alibaba.alimei.restfulapi.request.ServiceRequest
            public Object getRequestResultReference() {
                IpChange change = $ipChange;
                if (AndroidInstantRuntime.support(change, "-682411708")) {
                    return change.ipc$dispatch("-682411708", new Object[]{this});
                }
                return null;
            }

            @Override // com.alibaba.alimei.restfulapi.request.ServiceRequest
            public Map<String, String> buildBody() {
                IpChange change = $ipChange;
                if (AndroidInstantRuntime.support(change, "-1798187608")) {
                    return (Map) change.ipc$dispatch("-1798187608", new Object[]{this});
                }
                // Null or empty data gives a null body rather than an empty map.
                if (TextUtils.isEmpty(data)) {
                    return null;
                }
                HashMap<String, String> jsonBody = new HashMap<>();
                // The single entry is keyed by the MIME type, not by a field name:
                // application/json maps to the raw data string.
                jsonBody.put("application/json", data);
                return jsonBody;
            }
        };
        // Set before the request is returned, so the token is already in place whenever
        // buildRequestHeader runs.
        request.setAccessToken(accessToken);
        return request;
    }

    /**
     * getParamsMap is captured by reference, so later changes the caller makes to that map show up
     * in the request.
     */
    public static ServiceRequest buildGeneralGetRequest(final String accessToken, final Map<String, String> getParamsMap) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1450429298")) {
            return (ServiceRequest) change.ipc$dispatch("-1450429298", new Object[]{accessToken, getParamsMap});
        }
        ServiceRequest serviceRequest = new ServiceRequest() {
            private static transient IpChange $ipChange;

            @Override // com.alibaba.alimei.restfulapi.request.ServiceRequest
            public List<NameValuePair> buildRequestNameValuePairs() {
                IpChange change = $ipChange;
                if (AndroidInstantRuntime.support(change, "2006883669")) {
                    return (List) change.ipc$dispatch("2006883669", new Object[]{this});
                }
                return null;
            }

            @Override // com.alibaba.alimei.restfulapi.request.ServiceRequest
            public Object getRequestResultReference() {
                IpChange change = $ipChange;
                if (AndroidInstantRuntime.support(change, "287169315")) {
                    return change.ipc$dispatch("287169315", new Object[]{this});
                }
                return null;
            }

            @Override // com.alibaba.alimei.restfulapi.request.ServiceRequest
            public Map<String, String> buildGetParamsMap() {
                IpChange change = $ipChange;
                if (AndroidInstantRuntime.support(change, "1930691403")) {
                    return (Map) change.ipc$dispatch("1930691403", new Object[]{this});
                }
                return getParamsMap;
            }

            @Override // com.alibaba.alimei.restfulapi.request.ServiceRequest
            public Map<String, String> buildRequestHeader() {
                IpChange change = $ipChange;
                if (AndroidInstantRuntime.support(change, "-1265663763")) {
                    return (Map) change.ipc$dispatch("-1265663763", new Object[]{this});
                }
                return GatewayRequestBuilder.createGatewayHeaders(getAccessToken(), this);
            }

            @Override // com.alibaba.alimei.restfulapi.request.ServiceRequest
            public Map<String, String> buildBody() {
                IpChange change = $ipChange;
                if (AndroidInstantRuntime.support(change, "-1105085911")) {
                    return (Map) change.ipc$dispatch("-1105085911", new Object[]{this});
                }
                // A GET request built here never carries a body.
                return null;
            }
        };
        // Same ordering as buildGeneralRequest: the token is stored before any header is built.
        serviceRequest.setAccessToken(accessToken);
        return serviceRequest;
    }
}
