package com.alibaba.alimei.restfulapi.v2.response;

import com.alibaba.alimei.restfulapi.v2.data.Todo;

/**
 * The answer for one item of a v2 to-do update: whether it was taken, the server's error code
 * when it was not, and the item as the server now has it.
 */
public class TodoUpdateResult {
    private boolean success;
    private String errorCode;
    private Todo value;

    public boolean isSuccess() {
        return success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public Todo getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "TodoUpdateResult [success=" + success + ", errorCode=" + errorCode + ", value=" + value + "]";
    }
}
