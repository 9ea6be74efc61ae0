package com.alibaba.securitysdk.model;

import java.io.Serializable;

/**
 * The common head of the security server's answers: whether the call succeeded, its result code
 * and, on failure, the reason to show. Each answer type adds its own data.
 */
public class BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private int code;
    private String reason;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
