package com.alibaba.alimei.framework.api;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;

/**
 * When exception is set, callers treat the call as failed and ignore result.
 */
public class ApiResult {

    public AlimeiSdkException exception = null;
    public Object result = null;

    @Override
    public String toString() {
        return "ApiResult [exception=" + exception + ", result=" + result + "]";
    }
}
