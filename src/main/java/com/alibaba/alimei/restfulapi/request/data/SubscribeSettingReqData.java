/*
 * Request body for push subscription settings: a device id, a DeviceSet of device-level options
 * and a list of SubscribeFolder entries. Fields are private with getters only, so callers fill
 * them through the nested Builder, whose build copies its current values into a new object.
 * DeviceSet follows the same pattern with its own Builder, and its result is passed in through
 * setDeviceSet before the outer build.
 */
package com.alibaba.alimei.restfulapi.request.data;

import com.alibaba.alimei.restfulapi.data.SubscribeFolder;

import java.util.List;

public class SubscribeSettingReqData extends RestfulBaseRequestData {

    private String deviceid;

    private DeviceSet deviceSet;

    private List<SubscribeFolder> userFolderSet;

    public DeviceSet getDeviceSet() {
        return deviceSet;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public List<SubscribeFolder> getUserFolderSet() {
        return userFolderSet;
    }

    /**
     * A builder can be reused: each build returns a new object, but the list and DeviceSet are
     * shared by reference, so mutating the list afterwards changes every object built from it.
     */
    public static class Builder {

        private String deviceid;

        private DeviceSet deviceSet;

        private List<SubscribeFolder> userFolderSet;

        public Builder setDeviceSet(DeviceSet deviceSet) {
            this.deviceSet = deviceSet;
            return this;
        }

        public Builder setDeviceid(String deviceid) {
            this.deviceid = deviceid;
            return this;
        }

        public Builder setUserFolderSet(List<SubscribeFolder> userFolderSet) {
            this.userFolderSet = userFolderSet;
            return this;
        }

        /**
         * Unset fields stay null, since build does no checks.
         */
        public SubscribeSettingReqData build() {
            SubscribeSettingReqData req = new SubscribeSettingReqData();
            req.deviceSet = deviceSet;
            req.deviceid = deviceid;
            req.userFolderSet = userFolderSet;
            return req;
        }
    }

    /**
     * Holds device-level push options; its fields have no setters, so values are set through
     * DeviceSet.Builder.
     */
    public static class DeviceSet {
        private String dndDuration;
        private String dndStartTime;
        private boolean enablePush;
        private boolean enablePushDnd;
        /**
         * showBadge is true even on a DeviceSet created without the builder.
         */
        private boolean showBadge = true;
        private int timeZone;

        public String getDndDuration() {
            return dndDuration;
        }

        public String getDndStartTime() {
            return dndStartTime;
        }

        public int getTimeZone() {
            return timeZone;
        }

        public boolean isEnablePush() {
            return enablePush;
        }

        public boolean isEnablePushDnd() {
            return enablePushDnd;
        }

        public boolean isShowBadge() {
            return showBadge;
        }

        /**
         * Defaults left by an untouched builder: showBadge true, enablePush and enablePushDnd
         * false, timeZone 0, and both dnd strings null.
         */
        public static class Builder {

            private String dndStartTime;

            private String dndDuration;

            private boolean enablePush;

            private boolean enablePushDnd;

            private boolean showBadge = true;

            private int timeZone;

            /**
             * Copies all six fields into a fresh DeviceSet; later setter calls on the builder do
             * not change sets already built.
             */
            public DeviceSet build() {
                DeviceSet deviceSet = new DeviceSet();
                deviceSet.dndStartTime = dndStartTime;
                deviceSet.dndDuration = dndDuration;
                deviceSet.enablePush = enablePush;
                deviceSet.enablePushDnd = enablePushDnd;
                deviceSet.showBadge = showBadge;
                deviceSet.timeZone = timeZone;
                return deviceSet;
            }

            public Builder setDndDuration(String dndDuration) {
                this.dndDuration = dndDuration;
                return this;
            }

            public Builder setDndStartTime(String dndStartTime) {
                this.dndStartTime = dndStartTime;
                return this;
            }

            public Builder setEnablePush(boolean enablePush) {
                this.enablePush = enablePush;
                return this;
            }

            public Builder setEnablePushDnd(boolean enablePushDnd) {
                this.enablePushDnd = enablePushDnd;
                return this;
            }

            public Builder setShowBadge(boolean showBadge) {
                this.showBadge = showBadge;
                return this;
            }

            public Builder setTimeZone(int timeZone) {
                this.timeZone = timeZone;
                return this;
            }
        }
    }
}
