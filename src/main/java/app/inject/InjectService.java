/*
 * Each getter returns what its setter stored last, or null when that setter was never called, so a
 * component reading a service must handle null.
 */
package app.inject;

import alarm2.AlarmListener;
import app.control.EventListener;
import app.control.StatsListener;
import app.log2.LogSink;

/**
 * The services that the application hands to the base components (ArtifactRegistry's
 * "ALMBASEINJECTSERVICE"); each setter returns this service so the calls chain.
 */
public class InjectService {

    private EventListener statistics;
    private LogSink logger;
    private AlarmListener alarm;
    private StatsListener monitor;

    /**
     * Overwrites any earlier value, and null is stored as given. The other setters behave the same
     * for their own services.
     */
    public InjectService setStatistics(EventListener statistics) {
        this.statistics = statistics;
        return this;
    }

    public InjectService setLogger(LogSink logger) {
        this.logger = logger;
        return this;
    }

    public InjectService setAlarm(AlarmListener alarm) {
        this.alarm = alarm;
        return this;
    }

    public InjectService setMonitor(StatsListener monitor) {
        this.monitor = monitor;
        return this;
    }

    /**
     * Null until setStatistics has been called.
     */
    public EventListener getStatistics() {
        return statistics;
    }

    public LogSink getLogger() {
        return logger;
    }

    public AlarmListener getAlarm() {
        return alarm;
    }

    public StatsListener getMonitor() {
        return monitor;
    }
}
