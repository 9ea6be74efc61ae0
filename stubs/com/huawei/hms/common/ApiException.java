/*
 * Stand-in for HMS Core's ApiException (Huawei's push SDK; no registry serves it): a failed HMS call
 * with its status code.
 */
package com.huawei.hms.common;

public class ApiException extends Exception {

    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
