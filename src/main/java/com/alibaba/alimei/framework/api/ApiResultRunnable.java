package com.alibaba.alimei.framework.api;

/**
 * The work of one API call, run off the caller's thread by AbsApiImpl.executeInAnAsyncTask: it
 * returns the result, or the exception, to hand to the callback.
 */
public abstract class ApiResultRunnable<T> {

    public abstract ApiResult<T> execute();
}
