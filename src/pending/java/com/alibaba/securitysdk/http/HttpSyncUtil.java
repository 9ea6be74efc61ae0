package com.alibaba.securitysdk.http;

import java.io.IOException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

/**
 * Blocking HTTP helpers that run on the calling thread. queryStringForPost returns the body on
 * status 200, null on any other status, or the sentinel strings "ERROR" and "CONNECT_TIMEOUT" on
 * failure.
 */
public class HttpSyncUtil {
	public static HttpGet getHttpGet(String url){
		return new HttpGet(url);
	}

	public static HttpPost getHttpPost(String url){
		return new HttpPost(url);
	}

	public static String queryStringForPost(HttpPost url) {

		String retSrc = "ERROR";
		try {

			HttpResponse response = HttpClientFactory.getWriteClient()
					.execute(url);
			/** 判断HTTP访问是否成功*/
			if (response.getStatusLine().getStatusCode() == 200) {
				retSrc = EntityUtils.toString(response.getEntity());
			}else{
				return null;
			}

		} catch (ClientProtocolException e) {
			retSrc = "ERROR";
			e.printStackTrace();
		} catch(SSLHandshakeException e){
			// SSLHandshakeException is an IOException, so this catch must come before the
			// IOException catch. Both give the same sentinel.
			retSrc ="CONNECT_TIMEOUT";
			e.printStackTrace();
		}catch (IOException e) {
			retSrc ="CONNECT_TIMEOUT";
			e.printStackTrace();
		} catch (Exception e) {
			// Any other failure leaves the initial "ERROR" value.
			e.printStackTrace();
		}
		return retSrc;
	}

}
