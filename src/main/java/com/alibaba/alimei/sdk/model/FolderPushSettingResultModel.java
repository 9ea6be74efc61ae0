package com.alibaba.alimei.sdk.model;

import java.util.Map;

/**
 * The outcome of a push settings change: whether the account switch was set, and the error of
 * each folder (by folder server id) the server reported on.
 */
public class FolderPushSettingResultModel {
    private boolean accountSwitch;
    private Map<String, FolderPushSettingResult> resultMap;

    public boolean isAccountSwitch() {
        return accountSwitch;
    }

    public void setAccountSwitch(boolean accountSwitch) {
        this.accountSwitch = accountSwitch;
    }

    public Map<String, FolderPushSettingResult> getResultMap() {
        return resultMap;
    }

    public void setResultMap(Map<String, FolderPushSettingResult> resultMap) {
        this.resultMap = resultMap;
    }

    public static class FolderPushSettingResult {
        public int errorCode;
        public String errorMsg;
    }
}
