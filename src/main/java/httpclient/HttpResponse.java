package httpclient;

import com.alibaba.fastjson.JSON;

/** A server's answer to an HttpClient call: the HTTP status and the body. */
public class HttpResponse {

    private final int code;
    private final String message;
    private final String body;

    HttpResponse(int code, String message, String body) {
        this.code = code;
        this.message = message;
        this.body = body;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** The body's JSON as the type. */
    public <T> T parseBody(Class<T> type) {
        return JSON.parseObject(body, type);
    }
}
