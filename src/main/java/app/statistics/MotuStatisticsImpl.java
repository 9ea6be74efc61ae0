package app.statistics;

import app.context2.ArtifactRegistry;
import app.control.StatsListener;
import app.inject.InjectService;

import java.util.List;
import java.util.Map;

/**
 * The base components' monitor points ("ALMMOTU"): every call goes to the monitor the application
 * injected (InjectService.setMonitor) at the time of the call; without one it is dropped.
 */
public class MotuStatisticsImpl implements StatsListener {

    private static StatsListener target() {
        InjectService service = ArtifactRegistry.getInjectService();
        return service != null ? service.getMonitor() : null;
    }

    @Override
    public void trackEvent(String page, String eventId, Map<String, String> args, Map<String, String> track) {
        StatsListener target = target();
        if (target != null) {
            target.trackEvent(page, eventId, args, track);
        }
    }

    @Override
    public void register(String page, String eventId, List<String> args, List<String> tips) {
        StatsListener target = target();
        if (target != null) {
            target.register(page, eventId, args, tips);
        }
    }
}
