package logcore;

/**
 * Where a file log adapter writes (logDir) and the tag its lines and file carry.
 */
public class LogConfig {
    final String logDir;
    final String tag;

    private LogConfig(Builder builder) {
        logDir = builder.logDir;
        tag = builder.tag;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String logDir;
        private String tag = "log";

        public Builder logDir(String logDir) {
            this.logDir = logDir;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public LogConfig build() {
            return new LogConfig(this);
        }
    }
}
