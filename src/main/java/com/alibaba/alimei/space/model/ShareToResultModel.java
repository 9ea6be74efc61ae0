package com.alibaba.alimei.space.model;

/**
 * Pairs a failed email with its reason. The fields are public and also have accessors.
 */
public class ShareToResultModel  {
    public String failedEmail;
    public String reason;

    public ShareToResultModel(String failedEmail, String reason) {
        this.failedEmail = failedEmail;
        this.reason = reason;
    }

    public String getFailedEmail() {
        return failedEmail;
    }

    public String getReason() {
        return reason;
    }

    public void setFailedEmail(String failedEmail) {
        this.failedEmail = failedEmail;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
