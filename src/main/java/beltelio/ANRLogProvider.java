package beltelio;

import app.log2.LogSink;

/**
 * The log sink of the ANR reports: the one LandaNorUtils.init was given.
 */
public final class ANRLogProvider {

    private ANRLogProvider() {
    }

    public static LogSink getLogSink() {
        return LandaNorUtils.INSTANCE.getLogSink();
    }
}
