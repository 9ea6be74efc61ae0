/*
 * Carries the outcome of one operation on an item, identified by either a numeric id or an item
 * id, with a success flag and an optional SDK exception to explain a failure.
 */
package com.alibaba.alimei.space.model;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;

public class RetModel {
    private String itemId;
    private long id;

    private AlimeiSdkException exception;
    /**
     * Set separately from the exception; neither setter changes the other.
     */
    private boolean isSuccess;

    public RetModel(long id) {
        this.id = id;
    }

    public String getErrorMsg() {
        if (exception != null) {
            return exception.getErrorMsg();
        }
        return null;
    }

    /**
     * Returns the exception's RPC result code, or 1 when it is a network error.
     */
    public int getResultCode() {
        if (exception != null) {
            // network errors are reported with result code 1
            if (exception.isNetworkError()) {
                return 1;
            }
            return exception.getRpcResultCode();
        }
        // -1 means no exception was recorded.
        return -1;
    }

    public RetModel(String itemId) {
        this.itemId = itemId;
    }

    public long getId() {
        return id;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setException(AlimeiSdkException exception) {
        this.exception = exception;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }
}
