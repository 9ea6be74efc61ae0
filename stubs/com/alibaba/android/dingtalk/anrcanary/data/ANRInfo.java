// Stand-in for the ANR canary SDK: what an ANR check found (see landanor.LandaNor), only the
// members the app reads.
package com.alibaba.android.dingtalk.anrcanary.data;

public class ANRInfo {

    private ReasonInfo anrReasonInfo;
    private boolean silent;
    private String anrTime;

    public ANRInfo(ReasonInfo anrReasonInfo, boolean silent, String anrTime) {
        this.anrReasonInfo = anrReasonInfo;
        this.silent = silent;
        this.anrTime = anrTime;
    }

    public ReasonInfo getAnrReasonInfo() {
        return anrReasonInfo;
    }

    public boolean isSilent() {
        return silent;
    }

    public String getAnrTime() {
        return anrTime;
    }

    public static class ReasonInfo {

        private final String signature;
        private final ReasonType type;

        public ReasonInfo(String signature, ReasonType type) {
            this.signature = signature;
            this.type = type;
        }

        public String getSignature() {
            return signature;
        }

        public ReasonType getType() {
            return type;
        }
    }

    public static class ReasonType {

        private final String signature;

        public ReasonType(String signature) {
            this.signature = signature;
        }

        public String getSignature() {
            return signature;
        }
    }
}
