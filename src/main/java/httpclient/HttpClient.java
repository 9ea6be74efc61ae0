package httpclient;

import android.os.Handler;

import com.obravex.alilang.login.network.api.NetworkRequest;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Sends a NetworkRequest to a server: its path under the client's base address (or its own url), its
 * params as a form (POST) or as the query (GET), its headers. The Alilang login's client of the
 * identity service.
 */
public class HttpClient {

    /** Hears the answer of an enqueued call. */
    public interface Callback {
        void onResponse(HttpResponse response);
    }

    private static final OkHttpClient OK_HTTP = new OkHttpClient();

    private final String baseUrl;

    public HttpClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public Call newCall(NetworkRequest request) {
        return new Call(request);
    }

    /** One request, sent once. */
    public class Call {
        private final NetworkRequest request;

        Call(NetworkRequest request) {
            this.request = request;
        }

        /** Sends it and waits for the answer; a failed connection answers code -1. */
        public HttpResponse execute() {
            try (okhttp3.Response response = OK_HTTP.newCall(build()).execute()) {
                return new HttpResponse(response.code(), response.message(), response.body().string());
            } catch (IOException e) {
                return new HttpResponse(-1, String.valueOf(e.getMessage()), null);
            }
        }

        /** Sends it on a worker thread; the answer goes to callback on handler (none: it is dropped). */
        public void enqueue(final Handler handler, final Callback callback) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final HttpResponse response = execute();
                    if (handler != null && callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(response);
                            }
                        });
                    }
                }
            }, "alilang-http").start();
        }

        private Request build() {
            String url = request.getUrl() != null ? request.getUrl() : baseUrl + request.getPath();
            Request.Builder builder = new Request.Builder();
            if (request.getMethod() == NetworkRequest.Method.POST) {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> param : request.getParams().entrySet()) {
                    form.add(param.getKey(), param.getValue());
                }
                builder.url(url).post(form.build());
            } else {
                HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
                for (Map.Entry<String, String> param : request.getParams().entrySet()) {
                    query.addQueryParameter(param.getKey(), param.getValue());
                }
                builder.url(query.build());
            }
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            return builder.build();
        }
    }
}
