package httpclient;

import okhttp3.OkHttpClient;

/**
 * Hands the DNS module the OkHttp client for its DNS-over-HTTPS requests (set through
 * DnsService.setHostMonitor).
 */
public interface HttpClientProvider {
    OkHttpClient getHttpClient();
}
