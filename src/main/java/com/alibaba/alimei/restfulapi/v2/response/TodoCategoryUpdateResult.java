package com.alibaba.alimei.restfulapi.v2.response;

import com.alibaba.alimei.restfulapi.v2.data.TodoCategory;

/**
 * The answer for one item of a v2 to-do category update: whether it was taken, the server's error code
 * when it was not, and the item as the server now has it.
 */
public class TodoCategoryUpdateResult {
    private boolean success;
    private String errorCode;
    private TodoCategory value;

    public boolean isSuccess() {
        return success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public TodoCategory getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "TodoCategoryUpdateResult [success=" + success + ", errorCode=" + errorCode + ", value=" + value + "]";
    }
}
