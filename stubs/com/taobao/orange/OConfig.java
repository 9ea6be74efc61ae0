/*
 * Stand-in for the Orange remote config SDK (a vendor SDK with no public artifact): the settings
 * it starts with.
 */
package com.taobao.orange;

public class OConfig {
    public final String appKey;
    public final String appVersion;
    public final int env;
    public final long time;

    private OConfig(Builder builder) {
        appKey = builder.appKey;
        appVersion = builder.appVersion;
        env = builder.env;
        time = builder.time;
    }

    public static class Builder {
        private String appKey;
        private String appVersion;
        private int env;
        private long time;

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setEnv(int env) {
            this.env = env;
            return this;
        }

        public Builder setTime(long time) {
            this.time = time;
            return this;
        }

        public OConfig build() {
            return new OConfig(this);
        }
    }
}
