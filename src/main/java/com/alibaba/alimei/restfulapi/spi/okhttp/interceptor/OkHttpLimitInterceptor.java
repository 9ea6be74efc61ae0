/*
 * Short-circuits OkHttp calls that the frequency check flags. Such a request never reaches the
 * network; it gets a locally built 400 response whose message is limit_req_message. Any other
 * request proceeds down the chain unchanged.
 */
package com.alibaba.alimei.restfulapi.spi.okhttp.interceptor;

import com.alibaba.alimei.restfulapi.spi.frequency.FrequencyChecker;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;

public class OkHttpLimitInterceptor implements Interceptor{

    public static final String RESPONSE_MESSAGE_LIMIT = "limit_req_message";
    public static final int HTTP_CODE_400 = 400;

    private volatile static ResponseBody sLimitResponseBody = null;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (FrequencyChecker.getInstance().doRpcRequestCheck(request)) {
            return getLimitResponse(request);
        }
        return chain.proceed(request);
    }

    /**
     * The empty body is built once and shared by all limit responses. It has no content type, zero
     * length and a null source, so callers should check the code or message rather than read it.
     * Response.Builder needs the request, protocol, code and message set before build.
     */
    private static Response getLimitResponse(Request request) {
        if (sLimitResponseBody == null) {
            sLimitResponseBody = new ResponseBody() {
                @Override
                public MediaType contentType() {
                    return null;
                }

                @Override
                public long contentLength() {
                    return 0;
                }

                @Override
                public BufferedSource source() {
                    return null;
                }
            };
        }
        return new Response.Builder().request(request).body(sLimitResponseBody).protocol(Protocol.HTTP_2).code(HTTP_CODE_400).message(RESPONSE_MESSAGE_LIMIT).build();
    }
}
