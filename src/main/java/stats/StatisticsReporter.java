package stats;

import network.NetworkListener;

import java.util.Map;

/**
 * Passes the DNS module's statistics to the listener the app registered; without one they are
 * dropped.
 */
public final class StatisticsReporter {
    private static volatile NetworkListener listener;

    private StatisticsReporter() {
    }

    public static void register(NetworkListener networkListener) {
        listener = networkListener;
    }

    public static void report(String event, Map<String, Double> metrics, Map<String, String> tags) {
        NetworkListener current = listener;
        if (current != null) {
            current.onReport(event, metrics, tags);
        }
    }
}
