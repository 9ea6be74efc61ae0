package com.alibaba.alimei.restfulapi.spi;

import com.alibaba.alimei.restfulapi.request.ServiceRequest;
import com.alibaba.alimei.restfulapi.spi.http.HttpClientFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

/**
 * http请求构建器
 *
 */
public interface HttpRequestBuilder {

	/**
	 * Every builder gets the factory and the method to build the URL prefix and path, and the
	 * request for the parameters.
	 */
	public HttpGet buildHttpGet(HttpClientFactory httpClientFactory, OpenApiMethods mOpenApiMethods, ServiceRequest request) throws UnsupportedEncodingException;
	
	public HttpPost buildHttpPost(HttpClientFactory httpClientFactory, OpenApiMethods mOpenApiMethods, ServiceRequest request) throws UnsupportedEncodingException;
	
	/**
	 * The multipart and feedback builders take FileWrapper entries and the attachment builder
	 * takes plain File entries. In the default builder, map keys become the form part names.
	 */
	public HttpPost buildMultipartHttpPost(HttpClientFactory httpClientFactory, OpenApiMethods mOpenApiMethods, ServiceRequest request, Map<String, FileWrapper> files) throws UnsupportedEncodingException, FileNotFoundException;
	
	public HttpPost buildAttachmentHttpPost(HttpClientFactory httpClientFactory, OpenApiMethods mOpenApiMethods, ServiceRequest request, Map<String, File> files) throws UnsupportedEncodingException, FileNotFoundException;
	
	public HttpPost buildFeedbackHttpPost(HttpClientFactory httpClientFactory, OpenApiMethods mOpenApiMethods, ServiceRequest request, Map<String, FileWrapper> fileWrappers) throws UnsupportedEncodingException, FileNotFoundException;
	
}
