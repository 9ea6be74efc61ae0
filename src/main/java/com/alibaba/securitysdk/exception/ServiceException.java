package com.alibaba.securitysdk.exception;

/**
 * An error the service answered with (or the client raised before sending): a code and the
 * description shown to the user.
 */
public class ServiceException extends Exception {
    private String error;
    private String error_description;

    public ServiceException(String error, String error_description) {
        super(error + ": " + error_description);
        this.error = error;
        this.error_description = error_description;
    }

    public String getError() {
        return error;
    }

    public String getError_description() {
        return error_description;
    }
}
