// Stand-in for the LandaNor ANR detector SDK's configuration (see landanor.LandaNor).
package landanor;

public class LandaNorConfig {

    public boolean debug;
    public boolean rc;
    public boolean lostThreadDetect;
    public long lostThreadDetectInterval;
    public int pendingTaskMaxCount;
    public int traceExpireDay;
    public boolean anrTracer;

    public static class ConfigBuilder {

        private final LandaNorConfig config = new LandaNorConfig();

        public static ConfigBuilder newBuilder() {
            return new ConfigBuilder();
        }

        public ConfigBuilder setDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public ConfigBuilder setRc(boolean rc) {
            config.rc = rc;
            return this;
        }

        public ConfigBuilder setEnableLostThreadDetect(boolean enable) {
            config.lostThreadDetect = enable;
            return this;
        }

        public ConfigBuilder setLostThreadDetectInterval(long interval) {
            config.lostThreadDetectInterval = interval;
            return this;
        }

        public ConfigBuilder setPendingTaskMaxCount(int count) {
            config.pendingTaskMaxCount = count;
            return this;
        }

        public ConfigBuilder setTraceExpireDay(int days) {
            config.traceExpireDay = days;
            return this;
        }

        public ConfigBuilder setEnableANRTracer(boolean enable) {
            config.anrTracer = enable;
            return this;
        }

        public LandaNorConfig build() {
            return config;
        }
    }
}
