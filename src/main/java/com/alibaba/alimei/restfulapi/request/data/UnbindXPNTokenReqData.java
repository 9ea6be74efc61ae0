/*
 * Carries the device ids and push token of an unbind call. Callers fill it through the nested
 * Builder, though the public fields can also be set directly.
 */
package com.alibaba.alimei.restfulapi.request.data;

/**
 * Data of unbinding a device from push: the device ids and push token.
 */
public class UnbindXPNTokenReqData extends RestfulBaseRequestData {

    public String deviceID;

    public String deviceToken;

    public String utDeviceID;

    public String utdid;

    public static class Builder {

        /**
         * The builder holds one instance from the start, and build returns that same instance on
         * each call. Setters called after build still change data already handed out.
         */
        private final UnbindXPNTokenReqData data = new UnbindXPNTokenReqData();

        public Builder setDeviceID(String deviceID) {
            data.deviceID = deviceID;
            return this;
        }

        public Builder setDeviceToken(String deviceToken) {
            data.deviceToken = deviceToken;
            return this;
        }

        public Builder setUtDeviceID(String utDeviceID) {
            data.utDeviceID = utDeviceID;
            return this;
        }

        public Builder setUtdid(String utdid) {
            data.utdid = utdid;
            return this;
        }

        public UnbindXPNTokenReqData build() {
            return data;
        }
    }
}
