/*
 * Base class for API implementations that run work off the calling thread and report back through
 * a Callback2. executeInAnAsyncTask wraps an ApiResultRunnable in an InnerApiAsyncTask, runs it
 * under an optional group name, turns any thrown error into an AlimeiSdkException inside the
 * ApiResult, and then hands the result to the listener, on the UI handler when the restful API
 * configuration supplies one. Each instance is bound to one account name fixed at construction.
 */
package com.alibaba.alimei.framework.api;

import android.os.Handler;

import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.orm.AlimeiOrmException;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.ApiConfiguration;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.utils.ARFGrayUtils;
import com.alibaba.alimei.restfulapi.utils.VipAlarmUtils;

import app.account.api.Callback2;

import app.debug.MailLogUtils;

import app.log3.CMailLogger;

import org.jetbrains.annotations.Nullable;

public abstract class AbsApiImpl {

    private static final String TAG = "AbsApiImpl";
    /**
     * current login account
     */
    private final String mAccountName;

    /**
     * ApiFactory creates subclasses reflectively through a single-String constructor, passing its
     * trimmed parameter as name.
     */
    public AbsApiImpl(String name) {
        mAccountName = name;
    }

    /**
     * Uses the concrete subclass's simple name as groupName, so every call from one API class is
     * submitted under the same managed name.
     */
    protected <T> void executeInAnAsyncTask(final ApiResultRunnable<T> runnable, final Callback2<T> listener) {
        executeInAnAsyncTask(getClass().getSimpleName(), runnable, listener);
    }

    /**
     * Joins the current thread's frames one per line, or returns an empty string when none are
     * available; Thread.getAllStackTraces snapshots every live thread just to pick this one.
     */
    private static String getStackMsg() {
        StackTraceElement[] stackTrace = Thread.getAllStackTraces().get(Thread.currentThread());
        String stackMsg = "";
        if (stackTrace != null && stackTrace.length > 0) {
            StringBuilder trace = new StringBuilder();
            for (StackTraceElement element : stackTrace) {
                trace.append(element.toString()).append("\n");
            }
            stackMsg = trace.toString();
        }
        return stackMsg;
    }

    protected <T> void executeInAnAsyncTask(final @Nullable String groupName, final ApiResultRunnable<T> runnable, final  Callback2<T> listener) {
        // runnable.toString() serves as an id tying the start, background and post-execute log
        // lines of one call together.
        final String id = runnable.toString();
        if(ARFGrayUtils.enableInfoLevelTrace()) {
            MailLogUtils.logInfo(TAG, "executeInAnAsyncTask start, groupName:" + groupName + ", id:" + id + ", stack:" + getStackMsg());
        }
        // getHandler may return null, in which case onPostExecute runs on the background thread
        // straight after doInBackground.
        new InnerApiAsyncTask(getHandler()) {
            @Override
            public void onPostExecute(ApiResult result) {
                MailLogUtils.logInfo(TAG, "executeInAnAsyncTask onPostExecute, groupName:" + groupName + ", id:" + id);
                // The exception wins over the result; a null ApiResult or a null result value both
                // yield onSuccess(null), so listeners must accept null.
                if (listener != null) {
                    if (result != null && result.exception != null) {
                        listener.onException(result.exception);
                    } else if (result != null && result.result != null) {
                        // The cast to T is unchecked; the value is passed on exactly as the
                        // runnable stored it.
                        listener.onSuccess((T) result.result);
                    } else {
                        listener.onSuccess(null);
                    }
                }
            }

            @Override
            public ApiResult doInBackground() {
                MailLogUtils.logInfo(TAG, "executeInAnAsyncTask doInBackground start, groupName:" + groupName + ", id:" + id);
                ApiResult result;
                // Every Throwable, Errors included, is caught so a failure reaches the listener as
                // onException instead of escaping the task.
                try {
                    result = runnable.execute();
                } catch (Throwable e) {
                    CMailLogger.logErrorThrowable(TAG, e);
                    result = new ApiResult();
                    // Maps the failure type to an SDKError: ServiceException to
                    // RpcServerResultError, NetworkException to NetworkError, AlimeiOrmException
                    // to DBError, anything else to Unknown.
                    if (e instanceof ServiceException) {
                        result.exception = AlimeiSdkException.buildSdkException(SDKError.RpcServerResultError, (ServiceException) e);
                    } else if (e instanceof NetworkException) {
                        result.exception = AlimeiSdkException.buildSdkException(SDKError.NetworkError, (NetworkException) e);
                    } else if (e instanceof AlimeiOrmException) {
                        result.exception = AlimeiSdkException.buildSdkException(SDKError.DBError, (AlimeiOrmException) e);
                        e.printStackTrace();
                    } else {
                        result.exception = AlimeiSdkException.buildSdkException(SDKError.Unknown, e);
                        e.printStackTrace();
                    }

                    // Alarm reporting is guarded on its own so a failure there cannot replace the
                    // mapped exception or abort the task.
                    try {
                        VipAlarmUtils.alarm(getApiSimpleName(), e);
                    } catch (Throwable throwable) {
                        CMailLogger.logErrorThrowable(TAG, throwable);
                    }
                }
                MailLogUtils.logInfo(TAG, "executeInAnAsyncTask doInBackground end, groupName:" + groupName + ", id:" + id);
                return result;
            }
        }.execute(groupName);
    }

    private String getApiSimpleName() {
        return getClass().getSimpleName();
    }

    /**
     * Returns null when no configuration is set or it has no UI handler.
     */
    private static Handler getHandler() {
        Handler handler = null;
        ApiConfiguration configuration = AlimeiResfulApi.getConfiguration();
        if (configuration != null) {
            handler = configuration.getUIHandler();
        }
        return handler;
    }

    public String getAccountName() {
        return mAccountName;
    }
}
