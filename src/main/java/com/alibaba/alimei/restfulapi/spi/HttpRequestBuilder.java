package com.alibaba.alimei.restfulapi.spi;

import com.alibaba.alimei.restfulapi.request.ServiceRequest;
import com.alibaba.alimei.restfulapi.spi.http.HttpClientFactory;
import com.alibaba.alimei.restfulapi.spi.http.entity.listener.OnProgressListener;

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
	 * Every builder gets the account (whose hosts Settings gives), the factory and the method to build the URL prefix and path, and the
	 * request for the parameters.
	 */
	public HttpGet buildHttpGet(String accountName, HttpClientFactory httpClientFactory, OpenApiMethods mOpenApiMethods, ServiceRequest request) throws UnsupportedEncodingException;
	
	public HttpPost buildHttpPost(String accountName, HttpClientFactory httpClientFactory, OpenApiMethods mOpenApiMethods, ServiceRequest request) throws UnsupportedEncodingException;
	
	/**
	 * The multipart and feedback builders take FileWrapper entries and the attachment builder
	 * takes plain File entries. In the default builder, map keys become the form part names.
	 */
	public HttpPost buildMultipartHttpPost(String accountName, HttpClientFactory httpClientFactory, OpenApiMethods mOpenApiMethods, ServiceRequest request, Map<String, FileWrapper> files) throws UnsupportedEncodingException, FileNotFoundException;
	
	public HttpPost buildAttachmentHttpPost(String accountName, HttpClientFactory httpClientFactory, OpenApiMethods mOpenApiMethods, ServiceRequest request, Map<String, File> files, OnProgressListener listener) throws UnsupportedEncodingException, FileNotFoundException;
	
	public HttpPost buildWebmailHttpPost(String accountName, HttpClientFactory httpClientFactory, OpenApiMethods mOpenApiMethods, ServiceRequest request) throws UnsupportedEncodingException;

	/**
	 * Posts the part of each file from pos on, fileSize bytes long (one chunk of a big upload).
	 */
	public HttpPost buildFilePost(String accountName, HttpClientFactory httpClientFactory, OpenApiMethods mOpenApiMethods, ServiceRequest request, boolean append, Map<String, File> files, long pos, long fileSize, OnProgressListener listener) throws UnsupportedEncodingException, FileNotFoundException;

	public HttpPost buildFeedbackHttpPost(String accountName, HttpClientFactory httpClientFactory, OpenApiMethods mOpenApiMethods, ServiceRequest request, Map<String, FileWrapper> fileWrappers) throws UnsupportedEncodingException, FileNotFoundException;
	
}
