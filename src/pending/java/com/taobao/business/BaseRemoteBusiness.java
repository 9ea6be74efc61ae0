/*
 * Base for remote business classes. It holds a base URL taken from the global SDK configuration, a
 * single request listener, the request mode and status enums, and holder classes that carry
 * per-call data from the start of a request to the handling of its result. Here retryRequest and
 * cancelRequest do nothing; RemoteBusinessExt overrides both. destroy drops the listener before
 * handing teardown to the parent.
 */
package com.taobao.business;

import android.app.Application;
import android.taobao.apirequest.ApiID;
import android.taobao.apirequest.ApiResult;
import android.taobao.apirequest.MultiTaskAsyncDataListener;
import android.taobao.common.SDKConfig;

import java.util.List;

public class BaseRemoteBusiness extends BaseBusiness {
    /**
     * Serves as the request type when a result arrives without a context wrapper.
     */
    public static final int REQ_TYPE_INVALID = -1;

    // handler msg
    public static final int MSG_RQS_ARRIVED = 0;
    
    public static enum RequestMode{
    	SERIAL,
    	PARALLEL
    }

    public static enum RequestStatus {
        REQUESTING, FINISHED;
    }

    // module remote business use the BASE_URL to request
    protected String BASE_URL ;

    public BaseRemoteBusiness(Application application) {
        super(application);
        // Read once at construction, so later changes to the global setting do not reach this
        // instance.
        BASE_URL =SDKConfig.getInstance().getGlobalBaseUrl();
    }

    /*
     * ============================================== Network Communication
     * ==============================================
     */
    // listener
    protected IRemoteBusinessRequestListener mRequestListener;

    public void setRemoteBusinessRequestListener(IRemoteBusinessRequestListener listener) {
        mRequestListener = listener;
    }

    /**
     * <p>
     * 利用缓存的参数进行重新的请求
     * </p>
     */
    public void retryRequest(ApiID apiId) {
    }

    public void cancelRequest(ApiID apiID) {
    }

    /**
     * Travels with an API call as its context and comes back in the data callback. This links each
     * result to its ID, request object, type and caller context.
     */
    protected class ApiContextWrapper {
        public ApiID apiId;
        public Object requestDo;
        public int requestType;
        public Object context;

        public ApiContextWrapper() {
        }
    }

    /**
     * Batch counterpart that holds a list of multi-task listeners in place of a request object.
     */
    protected class ApiContextBatchWrapper {
        public List<MultiTaskAsyncDataListener> listenerList;
        public ApiID apiId;
        public int requestType;
        public Object context;

        public ApiContextBatchWrapper() {
        }
    }

    /**
     * Bundles a call's context fields with its ApiResult, so one object can be posted as a handler
     * message or processed directly.
     */
    protected class MessageWrapper {
        public Object requestDo;
        public ApiID apiId;
        public int requestType;
        public Object context;
        public ApiResult apiResult;

        public MessageWrapper(Object requestDo, ApiID apiId, int requestType, Object context,
                ApiResult apiResult) {
            super();
            this.requestDo = requestDo;
            this.apiId = apiId;
            this.requestType = requestType;
            this.context = context;
            this.apiResult = apiResult;
        }
    }

    @Override
    public void destroy() {
        // The listener is cleared before the parent's teardown, so any result handled afterwards
        // finds no listener to notify.
        mRequestListener = null;
        super.destroy();
    }
}
