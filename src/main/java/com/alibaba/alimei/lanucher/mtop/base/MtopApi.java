/*
 * Runs MTOP requests built by MtopManager and turns the raw body into a typed response. get and
 * post run the same steps on a worker thread from TaskRunnerFactory, differing only in the HTTP
 * method, and post the outcome to the main thread through MainHandler. syncGet runs a GET on the
 * calling thread and returns the result directly. A null response, or one whose API call failed,
 * is logged and reported as a failure instead of being parsed.
 */
package com.alibaba.alimei.lanucher.mtop.base;

import androidx.annotation.Nullable;

import com.alibaba.alimei.sdk.threadpool.ThreadPriority;

import app.task.TaskRunnerFactory;

import app.util4.Callback2;
import app.util4.MainHandler;

import request.ResponseDataMarker;

import app.log4.Logger2;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.util.b_2;

/**
 * mtop api.
 *
 */
public class MtopApi {

    private static final String TAG = "MtopApi";

    /**
     * Logs every failure; the callback, when present, runs on the main thread rather than on the
     * worker.
     */
    private static <R> void onFailed(final Callback2<R> callback, String method, String code, String msg) {
        Logger2.verbose(TAG, "[MtopApi]failed, method:" + method + ", code:" + code + ", reason:" + msg);
        if (null != callback) {
            MainHandler.getInstance().post(() -> callback.onException(code, msg));
        }
    }

    /**
     * Blocks the calling thread for the whole request. Returns null for a null or failed response,
     * and since no callback is passed, those failures are only logged.
     */
    public static <R extends BaseOutDo> R syncGet(final ResponseDataMarker request, Class<R> clazz) {
        MtopResponse response = MtopManager.genGetBuilder(request).syncRequest();
        if (null == response) {
            // A null response has no return code, so an empty string is reported as the code.
            onFailed(null, request.getClass().getSimpleName(), "", "response is null");
            return null;
        }

        if (!response.isApiSuccess()) {
            onFailed(null, request.getClass().getSimpleName(), response.getRetCode(), response
                    .getRetMsg());
            return null;
        }

        return b_2.a(response.getBytedata(), clazz);
    }

    /**
     * Returns at once. The callback may be null, in which case the request still runs and failures
     * are still logged.
     */
    public static <R extends BaseOutDo> void get(final ResponseDataMarker request,
                                                               @Nullable final Callback2<R>
                                                                       callback, final Class<R>
                                                                       clazz) {
        TaskRunnerFactory.create(TAG, ThreadPriority.NORMAL).execute(() -> {
            MtopResponse response = MtopManager.genGetBuilder(request).syncRequest();
            if (null == response) {
                onFailed(callback, request.getClass().getSimpleName(), "", "response is null");
                return;
            }

            if (!response.isApiSuccess()) {
                onFailed(callback, request.getClass().getSimpleName(), response.getRetCode(),
                        response.getRetMsg());
                return;
            }

            // Reached only after the API success check; the parsed object is posted as produced.
            onSuccess(callback, b_2.a(response.getBytedata(), clazz));
        });

    }

    public static <R extends BaseOutDo> void post(final ResponseDataMarker request,
                                                                @Nullable final Callback2<R>
                                                                        callback, final Class<R>
                                                                        clazz) {
        TaskRunnerFactory.create(TAG, ThreadPriority.NORMAL).execute(() -> {
            // The only difference from get is the builder from genPostBuilder.
            MtopResponse response = MtopManager.genPostBuilder(request).syncRequest();
            if (null == response) {
                onFailed(callback, request.getClass().getSimpleName(), "", "response is null");
                return;
            }

            if (!response.isApiSuccess()) {
                onFailed(callback, request.getClass().getSimpleName(), response.getRetCode(),
                        response.getRetMsg());
                return;
            }

            onSuccess(callback, b_2.a(response.getBytedata(), clazz));
        });

    }

    /**
     * Posting keeps onSuccess on the same main thread as onException, so callers never handle
     * results on the worker.
     */
    private static <R> void onSuccess(final Callback2<R> result, final R obj) {
        if (null != result) {
            MainHandler.getInstance().post(() -> result.onSuccess(obj));
        }
    }

}
