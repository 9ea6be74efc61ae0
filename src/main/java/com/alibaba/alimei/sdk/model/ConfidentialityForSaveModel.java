/*
 * Plain holder for the confidential-mode settings chosen when sending a mail: mode on or off,
 * watermark, operation restriction, expiry range and password. Each setting has a getter and
 * setter pair. It has no Parcel support and does no checking of the values it is given.
 */
package com.alibaba.alimei.sdk.model;

/**
 * 用于发件时保存机密模式
 *
 */
public class ConfidentialityForSaveModel {
    private boolean isConfidentialMode;

    private boolean hasWatermark;

    private boolean isOperationForbidden;

    //过期时间 默认0
    private int expireRange = 0;

    //密码
    private String password;

    public int getExpireRange() {
        return expireRange;
    }

    public String getPassword() {
        return password;
    }

    public boolean isConfidentialMode() {
        return isConfidentialMode;
    }

    public boolean isHasWatermark() {
        return hasWatermark;
    }

    public boolean isOperationForbidden() {
        return isOperationForbidden;
    }

    public void setConfidentialMode(boolean confidentialMode) {
        isConfidentialMode = confidentialMode;
    }

    public void setExpireRange(int expireRange) {
        this.expireRange = expireRange;
    }

    public void setHasWatermark(boolean hasWatermark) {
        this.hasWatermark = hasWatermark;
    }

    public void setOperationForbidden(boolean operationForbidden) {
        isOperationForbidden = operationForbidden;
    }

    /**
     * The password is stored as given; null is accepted and handed back unchanged by getPassword.
     */
    public void setPassword(String password) {
        this.password = password;
    }
}
