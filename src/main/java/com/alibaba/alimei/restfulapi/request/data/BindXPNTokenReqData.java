/*
 * Holds device identifiers for binding a push token, and is filled only through the nested
 * Builder. Callers chain the builder's setters and then call build, which copies each builder
 * field into a new instance. The class exposes no setters of its own, and any field left unset in
 * the builder stays null.
 */
package com.alibaba.alimei.restfulapi.request.data;

public class BindXPNTokenReqData extends RestfulBaseRequestData{

    /**
     * 设备token
     */
    private String deviceCode;

    /**
     * 设备id deviceID
     */
    private String deviceID;

    /**
     * 操作系统
     */
    private String os;

    /**
     * preDeviceCode
     */
    private String preDeviceCode;

    /**
     * prevDeviceCode
     */
    private String prevDeviceCode;

    /**
     * utDeviceId
     */
    private String utDeviceID;

    /**
     * Set only by the builder, independently of utDeviceID.
     */
    private String utdid;

    public static class Builder{
        private String deviceCode;
        private String deviceID;
        private String os;
        private String preDeviceCode;
        private String prevDeviceCode;
        private String utDeviceID;
        private String utdid;

        /**
         * One call fills both preDeviceCode and prevDeviceCode with the same value, so the two
         * fields always match in a built object.
         */
        public Builder setPreDeviceCode(String preDeviceCode) {
            this.preDeviceCode = preDeviceCode;
            this.prevDeviceCode = preDeviceCode;
            return this;
        }

        public Builder setDeviceCode(String deviceCode) {
            this.deviceCode = deviceCode;
            return this;
        }

        public Builder setDeviceID(String deviceID) {
            this.deviceID = deviceID;
            return this;
        }

        public Builder setOs(String os) {
            this.os = os;
            return this;
        }

        public Builder setUtDeviceID(String utDeviceID) {
            this.utDeviceID = utDeviceID;
            return this;
        }

        public Builder setUtdid(String utdid) {
            this.utdid = utdid;
            return this;
        }

        /**
         * Each call creates a fresh instance, so the builder can be reused, and later setter calls
         * do not change objects already built.
         */
        public com.alibaba.alimei.restfulapi.request.data.BindXPNTokenReqData build(){
            com.alibaba.alimei.restfulapi.request.data.BindXPNTokenReqData data = new com.alibaba.alimei.restfulapi.request.data.BindXPNTokenReqData();
            data.deviceCode = this.deviceCode;
            data.deviceID = this.deviceID;
            data.os = this.os;
            data.preDeviceCode = this.preDeviceCode;
            data.prevDeviceCode = this.prevDeviceCode;
            data.utDeviceID = this.utDeviceID;
            data.utdid = this.utdid;
            return data;
        }
    }
}
