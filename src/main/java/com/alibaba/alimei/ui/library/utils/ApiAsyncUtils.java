/*
 * Runs a blocking ApiResultRunnable inside an InnerApiAsyncTask built with the REST
 * configuration's UI handler, then reports the outcome to a Callback2. doInBackground turns any
 * Throwable from the runnable into an ApiResult. That ApiResult holds an AlimeiSdkException tagged
 * with an SDKError category, and the throwable is logged and raised as alarms first. onPostExecute
 * reads the ApiResult and calls either onException or onSuccess.
 */
package com.alibaba.alimei.ui.library.utils;

import android.os.Handler;

import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.api.ApiResultRunnable;
import com.alibaba.alimei.framework.api.InnerApiAsyncTask;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.orm.AlimeiOrmException;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.ApiConfiguration;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;

import app.context2.ArtifactRegistry;
import app.account.api.Callback2;
import app.log4.Logger2;
import app.util4.ThrowableUtils;

public class ApiAsyncUtils {

    public static <T> void executeAsync(final ApiResultRunnable<T> runnable, final Callback2<T> callback) {
        new InnerApiAsyncTask(getUiHandler()) {
            @Override
            public void onPostExecute(ApiResult apiResult) {
                // A null callback still lets the work run; the outcome is simply dropped.
                if (callback != null) {
                    // The exception is checked first, so an ApiResult carrying both an exception
                    // and a result reports only onException.
                    if ((apiResult != null) && (apiResult.exception != null)) {
                        callback.onException(apiResult.exception);
                    } else if ((apiResult != null) && (apiResult.result != null)) {
                        callback.onSuccess((T) apiResult.result);
                    } else {
                        // Covers both a null ApiResult from the runnable and one with neither
                        // field set; either way the callback gets success with null.
                        callback.onSuccess(null);
                    }
                }
            }

            @Override
            public ApiResult doInBackground() {
                ApiResult apiResult = null;
                // Catching Throwable rather than Exception means errors as well as exceptions
                // reach the callback instead of escaping the background step.
                try {
                    apiResult = runnable.execute();
                } catch (Throwable throwable) {
                    Logger2.errorWithThrowable("AsyncUtils", throwable);
                    ArtifactRegistry.getAlarm().vipAlarm(
                            "AsyncUtils", "executeInAnAsyncTask exception", throwable);
                    ArtifactRegistry.getAlarm().robotAlarm(
                            "AsyncUtils", "executeInAnAsyncTask exception",
                            ThrowableUtils.getMessageOrEmpty(throwable), null);

                    // The first matching instanceof picks the category: ServiceException maps to
                    // RpcServerResultError, NetworkException to NetworkError, AlimeiOrmException
                    // to DBError, and anything else to Unknown.
                    apiResult = new ApiResult();
                    if (throwable instanceof ServiceException) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(
                                SDKError.RpcServerResultError, (ServiceException) throwable);
                    } else if (throwable instanceof NetworkException) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(
                                SDKError.NetworkError, (NetworkException) throwable);
                    } else if(throwable instanceof AlimeiOrmException) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(
                                SDKError.DBError, (AlimeiOrmException) throwable);
                        throwable.printStackTrace();
                    } else {
                        apiResult.exception = AlimeiSdkException.buildSdkException(
                                SDKError.Unknown, throwable);
                        throwable.printStackTrace();
                    }
                }
                return apiResult;
            }
        }.execute();

    }

    /**
     * Returns null when AlimeiResfulApi has no configuration; the handler is looked up on each
     * executeAsync call, not cached.
     */
    private static Handler getUiHandler() {
        ApiConfiguration configuration = AlimeiResfulApi.getConfiguration();
        return configuration == null ? null : configuration.getUIHandler();
    }
}
