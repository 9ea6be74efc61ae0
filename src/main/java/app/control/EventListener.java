/*
 * Callback contract for the start and stop of a source object and for reporting custom, page,
 * exposure and control events, each with string key-value arguments.
 */
package app.control;

import java.util.Map;

public interface EventListener {
    void onStart(Object source);

    void onStop(Object source);

    void sendCustomEvent(String eventId, Map<String, String> args);

    void sendPageEvent(String page, String eventId, Map<String, String> args);

    void sendExposure(String page, String eventId, Map<String, String> args);

    void sendControlEvent(String eventId, Map<String, String> args);
}
