/*
 * Sends HTTPS POST requests through HttpsURLConnection using the SDK's SSL context. getConnect
 * opens the connection, sets ten-second timeouts and writes the body. The two post overloads then
 * read the status and either parse the reply into a typed object through HttpResponseHelper or
 * return it as text. A non-200 status gives null after the error body is logged, and the
 * connection is disconnected in every case.
 */
package com.alibaba.securitysdk.http;

import com.alibaba.securitysdk.common.SDKGlobal;
import com.alibaba.securitysdk.ssl.SDKSSLContextHandler;
import com.alibaba.securitysdk.util.LogUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class SDKHttpUrlConnectUtil {

	/**
	 * Throws on connect, read or parse failures, and returns null for any status other than 200.
	 */
	public static Object post(String url, String paramStr, TypeInfo typeInfo) throws Throwable {
		Object result = null;
		HttpsURLConnection connection = null;
		try {
			String serverName = url.substring(url.lastIndexOf("/") + 1);
			// parameters may carry tokens, so only the url is logged
			LogUtil.d(SDKGlobal.TAG, "request " + serverName + ": " + url);
			connection = getConnect(url, paramStr);
			// The body was already written in getConnect, so this call waits for the server's
			// reply.
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = connection.getInputStream();
				result = HttpResponseHelper.getResult(inputStream, typeInfo, serverName);
				inputStream.close();
			} else {
				// The error body is read only for logging. Failures here are ignored, so the null
				// result is still returned.
				try {
					LogUtil.d(SDKGlobal.TAG, "response " + serverName + ": code" + code);
					InputStream errStream = connection.getErrorStream();
					String errorMsg = HttpResponseHelper.readCotentAsString(errStream);
					LogUtil.d(SDKGlobal.TAG, "response " + serverName + ": code" + code + " : " + errorMsg);
					errStream.close();
				} catch (Exception e1) {
				}
			}
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return result;
	}

	/**
	 * Encodes the raw map with getRequestData and returns the reply text unparsed. Callers treat
	 * null and "ERROR" as failure.
	 */
	public static String post(String url, Map<String, Object> requestParameters) throws Throwable {

		String result = null;
		HttpsURLConnection connection = null;
		try {
			String paramStr = HttpRequestHelper.getRequestData(requestParameters).toString();
			String serverName = url.substring(url.lastIndexOf("/") + 1);
			// parameters and body may carry tokens, so they are not logged
			LogUtil.d(SDKGlobal.TAG, "request " + serverName + ": " + url);
			connection = getConnect(url, paramStr);
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = connection.getInputStream();
				result = HttpResponseHelper.readCotentAsString(inputStream);
				inputStream.close();
				LogUtil.d(SDKGlobal.TAG, "response " + serverName);
			} else {
				try {
					LogUtil.d(SDKGlobal.TAG, "response " + serverName + ": code" + code);
					InputStream errStream = connection.getErrorStream();
					String errorMsg = HttpResponseHelper.readCotentAsString(errStream);
					LogUtil.d(SDKGlobal.TAG, "response " + serverName + ": code" + code + " : " + errorMsg);
					errStream.close();
				} catch (Exception e1) {
				}
			}
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		
		return result;
	}

	public static HttpsURLConnection getConnect(String url, String paramStr) throws Throwable {
		// The URL must use https, because the opened connection is cast to HttpsURLConnection.
		URL getUrl = new URL(url);
		// 根据拼凑的URL，打开连接，URL.openConnection返回一个URLConnection对象，表示到URL所引用的远程对象的连接
		HttpsURLConnection connection = (HttpsURLConnection) getUrl.openConnection();
		//添加https支持
		connection.setSSLSocketFactory(SDKSSLContextHandler.getSSLContext().getSocketFactory());
		//设置连接的超时时间，单位是毫秒
		connection.setConnectTimeout(10000);
		//设置读返回内容的超时时间，单位为毫秒
		connection.setReadTimeout(10000);
		//设置该连接可从服务器读取数据
		connection.setDoInput(true);
		//设置该连接可发送数据到服务器
		connection.setDoOutput(true);
		//设置请求方法，可选GET和POST
		connection.setRequestMethod("POST");
		//设置连接此连接不使用Cache缓存
		connection.setUseCaches(false);

		// 把字符串参数写给服务器
		if (paramStr != null) {
			// Writing here, before any response call, sends the body as UTF-8. When paramStr is
			// null, no body is written.
			OutputStream writer = connection.getOutputStream();
			writer.write(paramStr.getBytes("utf-8"));
			writer.flush();
			writer.close();
		}

		return connection;

	}

}
