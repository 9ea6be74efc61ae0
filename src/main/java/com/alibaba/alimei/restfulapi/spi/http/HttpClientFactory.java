/*
 * Declares the source of Apache HttpClient instances, built either from timeouts, a per-route
 * connection count and a port, or from an OpenApiMethods entry for GET, POST and attachment calls;
 * the request builders receive it to form the URL prefix.
 */
package com.alibaba.alimei.restfulapi.spi.http;

import com.alibaba.alimei.restfulapi.spi.OpenApiMethods;

import org.apache.http.client.HttpClient;

public interface HttpClientFactory {

	public HttpClient newHttpClient(int soTimeout, int connTimeout, int connectionsPerRoute, int port);

	public HttpClient newHttpClientForGet(OpenApiMethods mOpenApiMethods);
	
	public HttpClient newHttpClientForPost(OpenApiMethods mOpenApiMethods);
	
	public HttpClient newHttpClientForAttachment(OpenApiMethods mOpenApiMethods);

	public boolean isAutoShutDownAfterConnectionExecute();
	
	public String getIpByHttpDns(String host, final OpenApiMethods mOpenApiMethods);
	
	public boolean isUserLWPMethodName(OpenApiMethods mOpenApiMethods);
}
