package network;

import java.util.Map;

/**
 * Receives the DNS module's statistics: one call per lookup attempt, with its measures (cost,
 * retry_count, success_count) and tags (host, server_type, errMsg).
 */
public interface NetworkListener {
    void onReport(String event, Map<String, Double> metrics, Map<String, String> tags);
}
