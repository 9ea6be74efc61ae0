package com.alibaba.alimei.restfulapi.response.data;

import com.google.gson.JsonElement;

/**
 * The "errorInfo" part of an error answer, kept as the server sent it.
 */
public class ErrorData {

    private final JsonElement errorInfo;

    public ErrorData(JsonElement errorInfo) {
        this.errorInfo = errorInfo;
    }

    public JsonElement getErrorInfo() {
        return errorInfo;
    }
}
