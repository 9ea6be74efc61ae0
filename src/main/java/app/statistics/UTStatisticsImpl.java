/*
 * Each of the six calls finds its target anew through target(). Statistics injected or replaced
 * after construction take effect at the next call, and calls made before injection are lost rather
 * than queued.
 */
package app.statistics;

import app.context2.ArtifactRegistry;
import app.control.EventListener;
import app.inject.InjectService;

import java.util.Map;

/**
 * The base components' user tracking ("ALMUT"): every call goes to the statistics the application
 * injected (InjectService.setStatistics) at the time of the call; without one it is dropped.
 */
public class UTStatisticsImpl implements EventListener {

    /**
     * Returns null both when the registry has no inject service yet and when the service holds no
     * statistics; callers treat the two cases the same.
     */
    private static EventListener target() {
        InjectService service = ArtifactRegistry.getInjectService();
        return service != null ? service.getStatistics() : null;
    }

    @Override
    public void onStart(Object source) {
        // The target is read once into a local, so the null check and the call act on the same
        // object even if another thread swaps the injected statistics in between; the same holds
        // for each method below.
        EventListener target = target();
        if (target != null) {
            target.onStart(source);
        }
    }

    @Override
    public void onStop(Object source) {
        EventListener target = target();
        if (target != null) {
            target.onStop(source);
        }
    }

    @Override
    public void sendCustomEvent(String eventId, Map<String, String> args) {
        EventListener target = target();
        if (target != null) {
            target.sendCustomEvent(eventId, args);
        }
    }

    @Override
    public void sendPageEvent(String page, String eventId, Map<String, String> args) {
        EventListener target = target();
        if (target != null) {
            target.sendPageEvent(page, eventId, args);
        }
    }

    @Override
    public void sendExposure(String page, String eventId, Map<String, String> args) {
        EventListener target = target();
        if (target != null) {
            target.sendExposure(page, eventId, args);
        }
    }

    @Override
    public void sendControlEvent(String eventId, Map<String, String> args) {
        EventListener target = target();
        if (target != null) {
            target.sendControlEvent(eventId, args);
        }
    }
}
