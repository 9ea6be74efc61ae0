/*
 * Runs asynchronous API calls on behalf of one target object. executeRequest builds an ApiRequest
 * or TopRequest and hands its URL to ApiRequestManager with a ResponseHandler, which then receives
 * the result. On result code -8 the handler queues a retry through AsyncTaskManager and resend.
 * Otherwise it parses and persists the result and reports to the MultiTaskAsyncDataListener. The
 * listener field is shared, so the latest executeRequest call sets the listener that
 * resend(ApiHandle) uses.
 */
package android.taobao.apirequest;

import android.taobao.apirequest.top.TopRequest;
import android.taobao.util.Logger2;
import android.text.TextUtils;

import com.taobao.statistic.TBS;

import java.util.HashMap;
import java.util.Map;

public class ApiProxy implements IApiProxy {
	ApiRequest request;
	Object target;
	TopRequest topRequest;
	
	/**
	 * When this is non-null, executeRequest reuses it instead of creating a new ApiRequest.
	 */
	ApiRequest cachedRequest;
	/**
	 * This is set to true when a parsed result reports API success, even if no persist key causes
	 * it to be stored.
	 */
	boolean persisted;

	private MultiTaskAsyncDataListener listener;

	/**
	 * This is filled only once, from the first request's class name, and is reused in the error
	 * events of every later request.
	 */
	String apiName = "";
	
	Marker marker = null;
	
	class Marker{
		
	}
	
	public ApiProxy(Object target) {
		this.target = target;
	}

	public ApiHandle asyncRequest(String method, Object data, Class<?> cls, MultiTaskAsyncDataListener listener) {
		return asyncRequestWithOptions(
				method, data, cls, listener, new ApiParams(), null);
	}

	public ApiHandle asyncRequestWithOptions(String method, Object data, Class<?> cls, MultiTaskAsyncDataListener listener,
			ApiParams params, DataStrConvertor convertor) {
		return executeRequest(method, data, cls, listener,
				params, convertor, null, null);
	}
	public ApiHandle executeRequest(String method, Object data, Class<?> cls, MultiTaskAsyncDataListener listener,
			ApiParams params, DataStrConvertor convertor, String clazz, String ttid) {
		ApiHandle ret;

		// Missing params get defaults, and requestType is forced to 1 on both branches.
		if (params == null) {
			params = new ApiParams();
		}
		this.listener = listener;
		if(apiName.equalsIgnoreCase("")) {
			apiName = cls.getSimpleName();
		}
		
		if(params.useTop) {
			topRequest =  new TopRequest(cls,method);
			topRequest.setData(data);
			params.requestType = 1;
			if(convertor != null){
				topRequest.setDataStrConvertor(convertor);
			}
			ret = ApiRequestManager.getInstance().asyncConnect(topRequest.getApiUrl(), new ResponseHandler(topRequest, params), params);
			ret.request = topRequest;
		}else{
			if(cachedRequest != null) {
				request = cachedRequest;
			} else {
				request =  new ApiRequest(cls,method);
			}
			request.setData(data);
			request.setTtid(ttid);
			if(!TextUtils.isEmpty(clazz))
				request.setClazz(clazz);
			params.requestType = 1;
			if(convertor != null){
				request.setDataStrConvertor(convertor);
			}
			// The handle only exists once asyncConnect returns, so the handle and this proxy are
			// attached afterwards; the -8 retry path needs both to resend.
			ResponseHandler responseHandler = new ResponseHandler(request, params);
			request.setSid(params.getSid());		
			ret = ApiRequestManager.getInstance().asyncConnect(request.getApiUrl(), responseHandler, params);
			responseHandler.setTopRequest(ret);
			responseHandler.setProxy(this);
			ret.request = request;
		}
		ret.params = params;
		return ret;
	}

	public ApiHandle resend(ApiHandle topRequest) {
		return resend(topRequest, listener);
	}

	/**
	 * This reconnects with the request and params stored on an earlier handle, so the retryCount
	 * and task extra params in those params carry over to the new call.
	 */
	ApiHandle resend(ApiHandle topRequest, MultiTaskAsyncDataListener listener) {
		ApiHandle ret = null;
		if (topRequest != null) {
			ResponseHandler responseHandler = new ResponseHandler(topRequest.request, topRequest.params);
			// This replaces the listener captured at construction, so a retry reports to whoever
			// issued the original request.
			responseHandler.listener = listener;
			ret = ApiRequestManager.getInstance().asyncConnect(topRequest.request.getApiUrl(), responseHandler, topRequest.params);
			responseHandler.setTopRequest(ret);
			responseHandler.setProxy(this);
			ret.request = topRequest.request;
			ret.params = topRequest.params;
		}
		return ret;
	}

	public ApiHandle request(Object data, Class<?> cls, MultiTaskAsyncDataListener listener) {
		return asyncRequest(null, data, cls, listener);
	}

	/**
	 * Any queued retry task for the handle is removed before the connection is cancelled.
	 */
	public boolean cancel(ApiHandle topRequest) {
		AsyncTaskManager.getInstance().removeTask(topRequest.getTaskId());
		return ApiRequestManager.getInstance().cancel(topRequest);
	}

	/**
	 * This writes the task id and async flag into the handle's extra params, creating the map if
	 * it is absent; clearTaskParams removes both once a final result arrives.
	 */
	public void putTaskInfo(ApiHandle topReq, AsyncTaskInfo taskInfo) {
		if (topReq != null && topReq.params != null) {
			if (taskInfo != null) {
				if (topReq.params.getExtraParams() == null) {
					topReq.params.setExtraParams(new HashMap<String, String>());
				}
				topReq.params.getExtraParams().put("taskId", taskInfo.getTaskId());
				topReq.params.getExtraParams().put("async", "" + taskInfo.getAsync());
			}
		}
	}

	class ResponseHandler implements AsyncDataListener {
		ApiHandle topRequest;
		ApiRequest apiRequest;
		ApiParams requestParams;
		ApiProxy proxy;
		/**
		 * The proxy's current listener is captured when the handler is built, so a later
		 * executeRequest does not redirect this handler's results.
		 */
		MultiTaskAsyncDataListener listener = ApiProxy.this.listener;

		ResponseHandler(ApiRequest apiRequest, ApiParams requestParams) {
			this.apiRequest = apiRequest;
			this.requestParams = requestParams;
		}

		public void setProxy(ApiProxy proxy) {
			this.proxy = proxy;
		}

		public void setTopRequest(ApiHandle topRequest) {
			this.topRequest = topRequest;
		}

		@Override
		public void onProgress(String stage, int currentProgress, int totalProgress) {
			if (listener != null) {
				listener.onTaskProgress(target, stage, currentProgress, totalProgress);
			}
		}

		private void clearTaskParams(ApiParams params) {
			if (params != null) {
				Map<String, String> map = params.getExtraParams();
				if (map != null) {
					map.remove("taskId");
					map.remove("async");
				}
			}
		}

		@Override
		public void onDataArrive(ApiResult ar) {
			if(ar == null) {
				ar = new ApiResult(-1000, "内部错：结果对象为空", null);
			}
			if (requestParams == null) {
				requestParams = new ApiParams();
			}
			// count is the value before the increment, kept in the shared params. The first -8
			// result sees 0 and the sixth sees 5, which exceeds 4 and becomes an error, so at most
			// five retries are queued.
			int count = requestParams.retryCount++;
			if(ar.resultCode == -8) {
				//如果超过最大重试次数，则返回
				if(count > 4) {
					ar = new ApiResult(-1000, "内部错：重试超过最大次数", null);
				} else {
					final AsyncTaskInfo task = ar.getAsyncTask();
					AsyncTaskHandler taskHandler = new AsyncTaskHandler() {
						@Override
						public boolean execute() {
							// A cancelled task reports a -1 error back through this same handler
							// instead of resending.
							if (canceled) {
								onDataArrive(new ApiResult(-1, "内部错：请求被取消", null));
							} else {
								if(proxy != null && topRequest != null) {
									proxy.putTaskInfo(topRequest, task);
									proxy.resend(topRequest, ResponseHandler.this.listener);
								}
							}
							return false;
						}
					};
					// Returning here keeps retryCount and the task params, so the resent request
					// continues the count. Only a failed addTask falls through and reports an
					// error.
					if (!AsyncTaskManager.getInstance().addTask(task.getTaskId(), taskHandler, task.getDelay())) {
						ar = new ApiResult(-1000, "内部错：异步化加入任务失败", null);
					} else{
						return;
					}
				}
				
			}
			// Any final result resets the counter and the task params, so the same params can
			// start a fresh request.
			requestParams.retryCount = 0;
			clearTaskParams(requestParams);
			if(listener == null) {
				return;
			}

			ApiResult apiResult = null;
			if (ar != null && ar instanceof ApiResult && ar.isHttpSuccess()) {
				// 请求成功，解析结果并持久化
				if (ar.parsedData != null) {
					apiResult = ar;
				} else {
					apiResult = (ApiResult) apiRequest.syncPaser(ar.rawData);
					ar.rawData = null;
					// 根据请求参数进行持久化
					if (requestParams != null && apiResult.isApiSuccess()) {
						persisted = true;
						
						if(requestParams.getPersistKey() != null){
							// The result is persisted for the smaller of the server's and the
							// caller's maxAge; for example, 300 and 60 give 60.
							int age = ar.maxAge < requestParams.maxAge ? ar.maxAge : requestParams.maxAge;
							ApiResultPersister.getInstance().persist(requestParams.getPersistKey(), apiResult,
									requestParams.getPersistGroup(),
									requestParams.getPersistPolicy(),
									age
									);
						}
					} else {
						// API failures are logged and sent as a statistics event tagged with
						// apiName; the listener still receives the failed result below.
						String errorInfo = "Error Code," + apiResult.errCode + ",DESC,"
								+ apiResult.errDesc;
						if (apiRequest != null) {
							errorInfo += ",URL," + apiRequest.getApiUrl();
						}
						Logger2.logE("TaoSdk.ApiRequest", "api error caught:"
								+ errorInfo);
						TBS.Ext.commitEvent("Api_PersistStat",
								17778, apiName, errorInfo);
					}
				}

				listener.onResult(target, apiResult);
			} else {
				// 请求失败，直接回调
				listener.onResult(target, ar);
				Logger2.logW("ApiProxy",
						"Response obj is null or not instance of ApiResult");
			}

		}

	}

	/**
	 * Optional hook that is set on the request to transform its data string; a null convertor
	 * leaves the request unchanged.
	 */
	public interface DataStrConvertor {
		public String convert(String data);
	}
}
