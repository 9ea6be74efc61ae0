/*
 * Stand-in for the Vivo push SDK's configuration (no registry serves the SDK).
 */
package com.vivo.push;

public class PushConfig {

    private final boolean agreePrivacyStatement;
    private final boolean multiUserMode;

    private PushConfig(Builder builder) {
        this.agreePrivacyStatement = builder.agreePrivacyStatement;
        this.multiUserMode = builder.multiUserMode;
    }

    public boolean isAgreePrivacyStatement() {
        return agreePrivacyStatement;
    }

    public boolean isOpenMultiUserMode() {
        return multiUserMode;
    }

    public static class Builder {
        private boolean agreePrivacyStatement;
        private boolean multiUserMode;

        public Builder agreePrivacyStatement(boolean agree) {
            this.agreePrivacyStatement = agree;
            return this;
        }

        public Builder openMultiUserMode(boolean open) {
            this.multiUserMode = open;
            return this;
        }

        public PushConfig build() {
            return new PushConfig(this);
        }
    }
}
