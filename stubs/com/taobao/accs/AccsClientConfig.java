/*
 * Stand-in for the ACCS push SDK (a vendor SDK with no public artifact): the settings of one ACCS
 * client, keyed by its tag.
 */
package com.taobao.accs;

public class AccsClientConfig {
    private final String appKey;
    private final int configEnv;
    private final boolean regidEnable;
    private final String tag;

    private AccsClientConfig(Builder builder) {
        this.appKey = builder.appKey;
        this.configEnv = builder.configEnv;
        this.regidEnable = builder.regidEnable;
        this.tag = builder.tag;
    }

    public String getTag() {
        return tag;
    }

    public static class Builder {
        private String appKey;
        private int configEnv;
        private boolean regidEnable;
        private String tag;

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setConfigEnv(int configEnv) {
            this.configEnv = configEnv;
            return this;
        }

        public Builder setRegidEnable(boolean regidEnable) {
            this.regidEnable = regidEnable;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public AccsClientConfig build() throws AccsException {
            if (appKey == null || appKey.length() == 0) {
                throw new AccsException("appKey is empty");
            }
            return new AccsClientConfig(this);
        }
    }
}
