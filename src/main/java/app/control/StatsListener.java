/*
 * Contract for tracking a page event with argument and track maps, and for registering an event's
 * argument and tip names.
 */
package app.control;

import java.util.List;
import java.util.Map;

public interface StatsListener {
    void trackEvent(String page, String eventId, Map<String, String> args, Map<String, String> track);

    void register(String page, String eventId, List<String> args, List<String> tips);
}
