/*
 * Declares the client that sends a ServiceRequest by GET, by POST, or by POST with files, each
 * call taking an RpcCallback and returning an RpcServiceTicket. It receives its request builder
 * and response parser through the two setters.
 */
package com.alibaba.alimei.restfulapi.spi;

import com.alibaba.alimei.restfulapi.parser.HttpResponseParser;
import com.alibaba.alimei.restfulapi.request.ServiceRequest;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;

import java.io.File;
import java.util.Map;

/**
 * 调用接口的客户端
 *
 */
public interface ServiceClient extends SessionStatus {
	
	/**
	 * Any HttpRequestBuilder fits, e.g. the shared DefaultHttpRequestBuilder.DefaultBuilder
	 * instance.
	 */
	public void setHttpRequestBuilder(HttpRequestBuilder httpRequestBuidler);
	
	public void setHttpResponseParser(HttpResponseParser httpResponseParser);
	
	<T> RpcServiceTicket doGet(ServiceRequest request, RpcCallback<T> rpcCallback);
	
	<T> RpcServiceTicket doPost(ServiceRequest request, RpcCallback<T> rpcCallback);
	
	<T> RpcServiceTicket doPostWithFile(ServiceRequest request, Map<String, FileWrapper> fileWrappers, RpcCallback<T> rpcCallback);

	<T> RpcServiceTicket doPostWithFiles(ServiceRequest request, Map<String, FileWrapper> fileWrappers, RpcCallback<T> rpcCallback);
	
	<T> RpcServiceTicket doPostWithAttachmentFile(ServiceRequest request, Map<String, File> files, RpcCallback<T> rpcCallback);
}
