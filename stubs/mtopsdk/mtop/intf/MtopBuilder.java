/*
 * Stand-in for the mtop gateway SDK (a vendor SDK with no public artifact): one gateway call.
 * syncRequest sends the request as the SDK does, the API name and version from the request's
 * API_NAME and VERSION and its other fields as the JSON "data" parameter, to the gateway host
 * the app's settings name (HOST_URL_MTOP: the stand-in mail server in the test environment), at
 * /gw/<api>/<version>/, by GET (query) or POST (form); the answer's "ret" ("CODE::message") gives
 * the return code and its body the bytes that the app parses. With no host, or a host that can't
 * be reached, the call answers with the SDK's network-error code.
 */
package mtopsdk.mtop.intf;

import com.alibaba.alimei.restfulapi.support.Settings;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import mtopsdk.mtop.domain.JsonTypeEnum;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;
import request.ResponseDataMarker;

public class MtopBuilder {
    /** The setting naming the gateway host (e.g. http://127.0.0.1:port). */
    static final String HOST_KEY = "HOST_URL_MTOP";
    static final String NETWORK_ERROR = "ANDROID_SYS_NETWORK_ERROR";
    static final String PARSE_ERROR = "ANDROID_SYS_JSONDATA_PARSE_ERROR";

    private final ResponseDataMarker request;
    private final String ttid;
    private MethodEnum method = MethodEnum.GET;
    private JsonTypeEnum jsonType = JsonTypeEnum.JSON;

    MtopBuilder(ResponseDataMarker request, String ttid) {
        this.request = request;
        this.ttid = ttid;
    }

    public MtopBuilder reqMethod(MethodEnum method) {
        this.method = method;
        return this;
    }

    public MtopBuilder p(JsonTypeEnum jsonType) {
        this.jsonType = jsonType;
        return this;
    }

    public MtopResponse syncRequest() {
        String host = Settings.getProperty(HOST_KEY, null);
        if (host == null) {
            return new MtopResponse(NETWORK_ERROR, "no mtop gateway host", null);
        }
        JsonObject data = new Gson().toJsonTree(request).getAsJsonObject();
        String api = take(data, "API_NAME");
        String version = take(data, "VERSION");
        data.remove("NEED_ECODE");
        data.remove("NEED_SESSION");
        String form = "data=" + URLEncoder.encode(data.toString(), StandardCharsets.UTF_8)
                + (ttid == null ? "" : "&ttid=" + URLEncoder.encode(ttid, StandardCharsets.UTF_8));
        String url = host.replaceAll("/+$", "") + "/gw/" + api + "/" + version + "/";
        byte[] body;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(method == MethodEnum.POST ? url
                    : url + "?" + form).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(15000);
            if (method == MethodEnum.POST) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return new MtopResponse(NETWORK_ERROR, "HTTP " + status, null);
            }
            try (InputStream in = connection.getInputStream()) {
                body = in.readAllBytes();
            }
        } catch (IOException e) {
            return new MtopResponse(NETWORK_ERROR, String.valueOf(e), null);
        }
        try {
            JsonArray ret = JsonParser.parseString(new String(body, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("ret");
            String first = ret == null || ret.size() == 0 ? "" : ret.get(0).getAsString();
            int cut = first.indexOf("::");
            return new MtopResponse(cut < 0 ? first : first.substring(0, cut),
                    cut < 0 ? "" : first.substring(cut + 2), body);
        } catch (RuntimeException e) {
            return new MtopResponse(PARSE_ERROR, String.valueOf(e), body);
        }
    }

    private static String take(JsonObject data, String name) {
        JsonElement value = data.remove(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
