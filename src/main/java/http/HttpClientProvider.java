package http;

import okhttp3.OkHttpClient;

/**
 * Holds the app's client provider for the DNS module. Without one, getClient returns null and the
 * resolver does not use DNS over HTTPS.
 */
public final class HttpClientProvider {
    private static volatile httpclient.HttpClientProvider monitor;

    private HttpClientProvider() {
    }

    public static void setMonitor(httpclient.HttpClientProvider provider) {
        monitor = provider;
    }

    public static OkHttpClient getClient() {
        httpclient.HttpClientProvider provider = monitor;
        return provider == null ? null : provider.getHttpClient();
    }
}
