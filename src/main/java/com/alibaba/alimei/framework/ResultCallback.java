package com.alibaba.alimei.framework;

import app.account.api.Callback2;

/**
 * The result callback of the SDK APIs: Callback2 under the name the API interfaces use, with the
 * result types of calls that report success only.
 */
public interface ResultCallback<T> extends Callback2<T> {

    /**
     * The result of an operation that reports only that it succeeded.
     */
    final class OperationStatus {

        private static final OperationStatus SUCCESS = new OperationStatus();

        private OperationStatus() {
        }

        public static OperationStatus create() {
            return SUCCESS;
        }

        public static OperationStatus obtain() {
            return SUCCESS;
        }

        public static OperationStatus success() {
            return SUCCESS;
        }
    }

    /**
     * The result of a call that returns nothing.
     */
    final class ApiVoidResult {

        private static final ApiVoidResult INSTANCE = new ApiVoidResult();

        private ApiVoidResult() {
        }

        public static ApiVoidResult obtain() {
            return INSTANCE;
        }
    }
}
