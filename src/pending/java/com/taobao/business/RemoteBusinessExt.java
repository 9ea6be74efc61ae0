/*
 * Adds request tracking to the base remote business. Each startRequest variant wraps the call's
 * data in an ApiContextWrapper and starts an asynchronous call through an ApiProxy or
 * CombineApiProxy, with this object as the callback. It then records the proxy and a REQUESTING
 * status under the returned ApiID. Results return through onDataArrive, which builds a
 * MessageWrapper and either posts it to mHandler or processes it at once. processMessageWrapper
 * sends it to onSuccess or onError, which mark the request finished and notify mRequestListener.
 * cancelRequest and retryRequest look up the stored proxy by ID in the same plain HashMaps.
 */
package com.taobao.business;

import android.app.Application;
import android.os.Message;
import android.taobao.apirequest.ApiID;
import android.taobao.apirequest.ApiProperty;
import android.taobao.apirequest.ApiProxy;
import android.taobao.apirequest.ApiResult;
import android.taobao.apirequest.CombineApiProxy;
import android.taobao.apirequest.IApiProxy;
import android.taobao.apirequest.MultiTaskAsyncDataListener;
import android.taobao.util.TaoLog;

import java.util.HashMap;

/**
 * 
 *  拓展类
 *
 */
public class RemoteBusinessExt extends BaseRemoteBusiness implements MultiTaskAsyncDataListener{
    
    // map保存request的状态
    protected HashMap<ApiID, RequestStatus> mRequestStatusMap = new HashMap<ApiID, RequestStatus>();
    // call back
    protected HashMap<ApiID, IApiProxy> mApiProxyMap   = new HashMap<ApiID, IApiProxy>();
    public RemoteBusinessExt(Application application) {
        super(application);
    }
    
    private boolean mSynchronization = true; // 回调时是否通过mHandler发送消息，默认是
    
    @Override
    public void destroy() {
        if (mRequestStatusMap != null) {
            // Clearing both maps means later cancel or retry calls for old IDs find no proxy and
            // do nothing, and every status then reads FINISHED.
            mRequestStatusMap.clear();
        }
        if (mApiProxyMap != null) {
            mApiProxyMap.clear();
        }
        super.destroy();
    }
    
    public void cancelRequest(ApiID apiID) {
        // The status entry is dropped even when no proxy is stored, so the ID reads FINISHED
        // afterwards in either case.
        setRequestStatus(apiID, RequestStatus.FINISHED);
        IApiProxy proxy = mApiProxyMap.get(apiID);
        if (proxy != null){
            // Both map entries are removed before the proxy is asked to cancel the call.
            mApiProxyMap.remove(apiID);
            mRequestStatusMap.remove(apiID);
            proxy.cancelApiCall(apiID);
        }
    }
    
    public void retryRequest(ApiID apiId) {
        // The proxy stays in the map after a result arrives, so a finished request can still be
        // retried. IDs that were cancelled, never started, or cleared by destroy are ignored.
        IApiProxy proxy = mApiProxyMap.get(apiId);
        if (proxy != null){
            setRequestStatus(apiId, RequestStatus.REQUESTING);
            proxy.asyncRetryApiCall(apiId);
        }
    }
    
    public RequestStatus getRequestStatus(ApiID apiId){
        // A missing entry means FINISHED, because setRequestStatus stores only REQUESTING entries;
        // an unknown ID therefore also reads FINISHED.
        return mRequestStatusMap.containsKey(apiId) ? mRequestStatusMap.get(apiId) : RequestStatus.FINISHED;
    }
    
    protected void setRequestStatus(ApiID apiId, RequestStatus status){
        // Only REQUESTING is stored and any other status removes the entry, which keeps the map
        // limited to in-flight requests.
        if (status == RequestStatus.REQUESTING){
            mRequestStatusMap.put(apiId, status);
        }else{
            // 不在map中的请求视为已完成
            mRequestStatusMap.remove(apiId);
        }
        
    }
    
    protected ApiID startRequest(String uniqueName, Object context, int requestType, Object requestDo, 
            Class<?> retClass){
        // Passes an empty apiInfo, while the overloads that take no unique name pass null.
        return startRequest(uniqueName, context, requestType, requestDo, retClass, "");
    }
    
    protected ApiID startRequest(String uniqueName, Object context, int requestType, Object requestDo, 
            Class<?> retClass, String apiInfo){
        // Every overload that takes no mode uses PARALLEL.
        return startRequest(uniqueName, context, requestType, requestDo, 
                retClass, RequestMode.PARALLEL, apiInfo);
    }
    
    protected ApiID startRequest(Object context, int requestType, Object requestDo, 
            Class<?> retClass){
        return startRequest(context, requestType, requestDo, retClass, null);
    }

    protected ApiID startRequest(Object context, int requestType, Object requestDo, 
            Class<?> retClass, String apiInfo){
        // This chain starts the call without a unique name.
        return startRequest(null, context, requestType, requestDo, 
                retClass, RequestMode.PARALLEL, apiInfo);
    }

    protected ApiID startRequest(int requestType, Object requestDo, 
            Class<?> retClass){
        return startRequest(requestType, requestDo, retClass, null);
    }

    protected ApiID startRequest(int requestType, Object requestDo, 
            Class<?> retClass, String apiInfo){
        // Passes neither a unique name nor a context, so the wrapper that comes back with the
        // result carries a null context.
        return startRequest(null, null, requestType, requestDo, 
                retClass, RequestMode.PARALLEL, apiInfo);
    }
    protected ApiID startRequest(String uniqueName, Object context, int requestType, Object requestDo, 
            Class<?> retClass, RequestMode requestMode){
        return startRequest(uniqueName, context, requestType, requestDo, 
                retClass, requestMode,null);
    }
    
    /**
     * 简化的网络请求
     * @param context
     *     请求参数的上下文信息
     * @param requestType
     *        请求type
     * @param retClass
     *        目标bean
     * @return
     *        请求ID，提供其他接口cancelRequest(requestID)和getRequestStatus(rqId) 
     */
    protected ApiID startRequest(String uniqueName, Object context, int requestType, Object requestDo, 
            Class<?> retClass, RequestMode requestMode, String apiInfo){
        // The wrapper is handed to the proxy before its fields are filled, and apiId is set only
        // after asyncApiCall returns. The proxy thus holds the same object that later reaches
        // onDataArrive as its context.
        ApiContextWrapper apiContextWrapper = new ApiContextWrapper();
        
        // request
        ApiProxy apiproxy = new ApiProxy(apiContextWrapper);
        apiContextWrapper.requestDo = requestDo;
        apiContextWrapper.context = context;
        apiContextWrapper.requestType = requestType;
        ApiID requestID = null;
        
        if (requestMode == requestMode.SERIAL){
        	requestID = apiproxy.asyncApiCall(uniqueName, requestDo, retClass, this, 
                    new ApiProperty(), null, null, apiInfo);
        }else{
            requestID = apiproxy.asyncApiCall(uniqueName, requestDo, retClass, this, 
                    new ApiProperty(), null, null, apiInfo);
        }
        
        //set api call's id
        apiContextWrapper.apiId = requestID;
        // 添加request缓存和callback缓存
        mApiProxyMap.put(requestID, apiproxy);
        // The returned ID is the key that getRequestStatus, cancelRequest and retryRequest use.
        setRequestStatus(requestID, RequestStatus.REQUESTING);
        return requestID;
    }
    
    /**
     * 使用传入的ApiProxy发起请求
     */
    protected ApiID startRequest(String uniqueName, ApiProxy apiProxy,
            Object context, int requestType, Object requestDo,
            Class<?> retClass, RequestMode requestMode){
        return startRequest(uniqueName, apiProxy,
                context, requestType, requestDo,
                retClass, requestMode, null);
    }
    
    
    /**
     * 使用传入的ApiProxy发起请求
     */
    protected ApiID startRequest(String uniqueName, ApiProxy apiProxy,
            Object context, int requestType, Object requestDo,
            Class<?> retClass, RequestMode requestMode, String apiInfo){
        // params
        ApiContextWrapper wrapper = new ApiContextWrapper();
        // Replaces the passed proxy's context with a fresh wrapper, so results from this call are
        // reported against the new request's fields.
        apiProxy.setApicontext(wrapper);
        wrapper.requestDo = requestDo;
        wrapper.context = context;
        wrapper.requestType = requestType;
        ApiID requestID = null;
        if (requestMode == RequestMode.SERIAL){
        	requestID = apiProxy.asyncApiCall(uniqueName, requestDo,
                    retClass, this, new ApiProperty(), null, null, apiInfo);
        }else{
            requestID = apiProxy.asyncApiCall(uniqueName, requestDo,
                    retClass, this, new ApiProperty(), null, null, apiInfo);
        }
        
        //set api call's id
        wrapper.apiId = requestID;
        // 添加request缓存和callback缓存
        mApiProxyMap.put(requestID, apiProxy);
        // A proxy reused across calls is stored once under each ID it returns.
        setRequestStatus(requestID, RequestStatus.REQUESTING);
        return requestID;
    }
    
    protected ApiID startRequest(String uniqueName, ApiProperty apiProperty, Object context, 
            int requestType, Object requestDo, Class<?> retClass, RequestMode requestMode){
    	return startRequest(uniqueName, apiProperty, context, 
        		requestType, requestDo, retClass, requestMode, null);
    }
    
    
    protected ApiID startRequest(String uniqueName, ApiProperty apiProperty, Object context, 
            int requestType, Object requestDo, Class<?> retClass, RequestMode requestMode, String apiInfo){
        // request
        ApiContextWrapper apiContextWrapper = new ApiContextWrapper();
        ApiProxy apiproxy = new ApiProxy(apiContextWrapper);
        apiContextWrapper.requestDo = requestDo;
        apiContextWrapper.context = context;
        apiContextWrapper.requestType = requestType;
        ApiID requestID = null;
        if (requestMode == RequestMode.SERIAL){
            // Uses the caller's ApiProperty and the asyncApiCall form that takes no unique name.
            requestID = apiproxy.asyncApiCall(requestDo, retClass, this, apiProperty, apiInfo);
        }else{
            requestID = apiproxy.asyncApiCall(requestDo, retClass, this, apiProperty, apiInfo);
        }
        
        //set api call's id
        apiContextWrapper.apiId = requestID;
        // 添加request缓存和callback缓存
        mApiProxyMap.put(requestID, apiproxy);
        setRequestStatus(requestID, RequestStatus.REQUESTING);
        return requestID;
    }
    
    protected ApiID startRequest(CombineApiProxy proxy, ApiProperty apiProperty, 
            int requestType, RequestMode requestMode){
        return startRequest(proxy, apiProperty, requestType, requestMode, null);
    }
    
    protected ApiID startRequest(CombineApiProxy proxy, ApiProperty apiProperty, 
            int requestType, RequestMode requestMode, String caller){
        // params
        ApiContextWrapper apiContextWrapper = new ApiContextWrapper();
        // A combined call has no single request object.
        apiContextWrapper.requestDo = null;
        // The proxy's own context is copied into the wrapper before the wrapper replaces it, so
        // listeners still receive the caller's original context.
        apiContextWrapper.context = proxy.getContext();
        apiContextWrapper.requestType = requestType;
        proxy.setContext(apiContextWrapper);
        ApiID requestID = null;
        requestID = proxy.asyncApiCall(caller);
        //set api call's id
        apiContextWrapper.apiId = requestID;
        // Stored under the combined call's ID, so cancel and retry by that ID go through the
        // combining proxy.
        mApiProxyMap.put(requestID, proxy);
        setRequestStatus(requestID, RequestStatus.REQUESTING);
        return requestID;
    }
    
    
    
    /*=========implements api call back========*/
    @Override
    public void onProgress(Object apiContext, String caller, int progress, int maxprogress) {
        
    }

    public void setSynchronization(boolean mSynchronization) {
        // Pass false to run onSuccess or onError directly on the thread that delivers the result,
        // instead of posting it through mHandler.
        this.mSynchronization = mSynchronization;
    }

    /**
     * 请求结果回调
     */
    @Override
    public void onDataArrive(Object apiContext, ApiResult result) {
        // With no handler the result is ignored even in unsynchronized mode, and the request stays
        // REQUESTING.
        if (mHandler != null) {
            Object requestDo = null;
            ApiID requestID = null;
            int requestType = REQ_TYPE_INVALID;
            Object context = null;
            
            // The cast expects a context set by one of the startRequest methods. A null context
            // leaves the type at REQ_TYPE_INVALID and the ID null.
            ApiContextWrapper wrapper = (ApiContextWrapper)apiContext;
            if (wrapper != null){
                requestDo = wrapper.requestDo;
                requestID = wrapper.apiId;
                requestType = wrapper.requestType;
                context = wrapper.context;
            }
           
            // A null result is only logged, so the request keeps its REQUESTING status.
            if (result == null) {
                TaoLog.Loge(getClass().getName(), "onDataArrive apiResult == null.");
            } else {
                MessageWrapper messageWrapper = new MessageWrapper(requestDo,
                        requestID, requestType, context, result);
                if (mSynchronization) {
                    Message notificationMsg = Message.obtain();
                    notificationMsg.what = MSG_RQS_ARRIVED;
                    notificationMsg.obj = messageWrapper;
                    // handleMessage expects MSG_RQS_ARRIVED in what and a MessageWrapper in obj.
                    mHandler.sendMessage(notificationMsg);
                } else {
                    this.processMessageWrapper(messageWrapper);
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns true, marking the message as handled, even when it is ignored.
        if (mHandler == null || msg.obj == null || !(msg.obj instanceof MessageWrapper)) {
            return true;
        }

        MessageWrapper messWrapper = (MessageWrapper) msg.obj;
        // With no listener the result is dropped, but the status still becomes FINISHED.
        if (mRequestListener == null) {
            // 如果没有回调则直接设置请求完成
            setRequestStatus(messWrapper.apiId, RequestStatus.FINISHED);
        } else {
            // Only MSG_RQS_ARRIVED is acted on; any other what value is ignored.
            switch (msg.what) {
            case MSG_RQS_ARRIVED:
                processMessageWrapper(messWrapper);
                break;
            }
        }
        return true;

    }

    private void processMessageWrapper(MessageWrapper messageWrapper) {
        // onSuccess needs both transport success (isSuccess) and API-level success (isApiSuccess);
        // a failure at either level goes to onError.
        if (true == messageWrapper.apiResult.isSuccess()) {
            if (messageWrapper.apiResult.isApiSuccess()) {
                onSuccess(messageWrapper);
            } else {
                onError(messageWrapper);
            }
        } else {
            onError(messageWrapper);
        }
    }

    /**
     * The status is set to FINISHED before the listener runs, so getRequestStatus already reads
     * FINISHED inside the callback. The proxy stays stored for retryRequest.
     */
    protected void onError(MessageWrapper messWrapper) {
        // 请求完成
        setRequestStatus(messWrapper.apiId, RequestStatus.FINISHED);
        // 若设置了监听器，则调用其响应函数
        if (mRequestListener != null) {
            TaoLog.Logi(getClass().getName(), "onError errorCode = " + messWrapper.apiResult.errCode +
                    " errorDesc = " + messWrapper.apiResult.errDescription + " httpResultCode = " 
                    + messWrapper.apiResult.resultCode);
            mRequestListener.onError(this, messWrapper.context, messWrapper.requestType, 
                    messWrapper.apiId, messWrapper.apiResult);
        }
    }

    /**
     * Unlike onError, this passes the listener only apiResult.data, not the whole ApiResult.
     */
    protected void onSuccess(MessageWrapper messWrapper) {
        // 请求完成
        setRequestStatus(messWrapper.apiId, RequestStatus.FINISHED);
        // 若设置了监听器，则调用其响应函数
        if (mRequestListener != null) {
            TaoLog.Logi(getClass().getName(), "onSuccess requestType = " + messWrapper.requestType);
            mRequestListener.onSuccess(this, messWrapper.context, messWrapper.requestType, messWrapper.apiResult.data);
        }
    }

}
