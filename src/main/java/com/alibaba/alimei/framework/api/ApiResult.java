/*
 * Carries either an AlimeiSdkException or a typed result from a background call; both start null.
 */
package com.alibaba.alimei.framework.api;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;

public class ApiResult<T> {

    public AlimeiSdkException exception = null;
    public T result = null;

    @Override
    public String toString() {
        return "ApiResult [exception=" + exception + ", result=" + result + "]";
    }
}
