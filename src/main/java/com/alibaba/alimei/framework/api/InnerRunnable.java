/*
 * Runnable base without an account check: execute hands a fresh ApiResult to handleExecuteResult
 * and records any Throwable as DBError, whatever its actual type.
 */
package com.alibaba.alimei.framework.api;

import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;

public abstract class InnerRunnable<T> extends ApiResultRunnable<T> {

    public InnerRunnable(){
        super();
    }

    @Override
    public ApiResult<T> execute() {
        ApiResult<T> result = new ApiResult<T>();
        try {
            handleExecuteResult(result);
        } catch (Throwable e) {
            result.exception = AlimeiSdkException.buildSdkException(SDKError.DBError, e);
        }
        return result;
    }

    public abstract void handleExecuteResult(ApiResult<T> result);

}
