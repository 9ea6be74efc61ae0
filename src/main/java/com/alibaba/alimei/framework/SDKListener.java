/*
 * Generic callback receiving either a result or an SdkException; also nests a holder class with a
 * single eagerly created instance.
 */
package com.alibaba.alimei.framework;

import com.alibaba.alimei.framework.exception.SdkException;

public interface SDKListener<T> {

    void onSuccess(T data);

    void onException(SdkException exception);

    final class InstanceHolder{
        /**
         * Created at class load; volatile so readers see the assigned reference.
         */
        static volatile InstanceHolder instance = new InstanceHolder();

        private InstanceHolder() {
        }

        public static InstanceHolder getInstance() {
            return instance;
        }
    }
}
