/*
 * Builds the HTTP pieces for the OAuth token exchange: a UTF-8 form-encoded POST, a pooled HTTP
 * client with fixed timeouts, and the space-separated scope string. The token request uses all
 * three: it joins its scopes into a form field, builds the POST from its pairs, and sends it with
 * a newly created client. The methods keep no state between calls, and none of them needs to be
 * called before another.
 */
package app.oauth;

import com.alibaba.alimei.restfulapi.support.ARFLogger;

import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class OAuthHelper2 {

	private static HashMap<String, String> cache = new HashMap<String, String>();

	/**
	 * Wraps the pairs in a form body and attaches it to a POST for the given URL. Building the
	 * entity throws UnsupportedEncodingException if UTF-8 is not supported. Nothing is logged
	 * unless info logging is on, and even then only the URL and the parameter names are logged.
	 */
	public static final HttpPost buildHttpPost(String url,
			List<NameValuePair> nameValuePairs)
			throws UnsupportedEncodingException {
		if (ARFLogger.isLogI()) {
			ARFLogger.i("buildHttpPost final url--->> " + url);
		}
		HttpPost httpPost = new HttpPost(url);
		// Pairs are URL-encoded as UTF-8. For example, scope="a b" and code="x" become
		// scope=a+b&code=x.
		HttpEntity formEntity = new UrlEncodedFormEntity(nameValuePairs,
				HTTP.UTF_8);
		if (ARFLogger.isLogI()) {
			// only the parameter names are logged, the values may hold credentials
			List<String> names = new ArrayList<String>();
			for (NameValuePair pair : nameValuePairs) {
				names.add(pair.getName());
			}
			ARFLogger.i("buildHttpPost formEntity NameValuePairs--->> "
					+ names);
		}
		httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
		httpPost.setEntity(formEntity);
		return httpPost;
	}

	/**
	 * Returns a new client on every call, with its own thread-safe pool of at most 5 connections
	 * overall and 5 per route. Waiting for a pooled connection and connecting each time out after
	 * 5 s, and a socket read times out after 20 s with no data.
	 */
	public static final HttpClient createHttpClient() {
		HttpParams httpParams = new BasicHttpParams();
		ConnManagerParams.setTimeout(httpParams, 5 * 1000);
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams,
				new ConnPerRouteBean(5));
		ConnManagerParams.setMaxTotalConnections(httpParams, 5);
		HttpConnectionParams.setSoTimeout(httpParams, 20 * 1000);
		HttpConnectionParams.setConnectionTimeout(httpParams, 5 * 1000);
		HttpConnectionParams.setTcpNoDelay(httpParams, true);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8129);
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setUserAgent(httpParams, String.format(
				"android-async-http/%s (http://loopj.com/android-async-http)",
				"1.4.1"));

		// The http scheme goes to port 80 with plain sockets; https goes to port 443 with the
		// default SSL socket factory.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));

		ClientConnectionManager connectionManager = null;

		// Both branches register the same https scheme and build the same manager, so the client
		// comes out the same whether or not the key store loads.
		try {
			KeyStore keyStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			keyStore.load(null, null);
			schemeRegistry.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));
			connectionManager = new ThreadSafeClientConnManager(httpParams,
					schemeRegistry);

		} catch (Exception localException1) {
			schemeRegistry.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));

			connectionManager = new ThreadSafeClientConnManager(httpParams,
					schemeRegistry);
		}

		return new DefaultHttpClient(connectionManager,
				httpParams);
	}

	/**
	 * A null or empty list yields a fixed default of three scopes. Otherwise the entries are
	 * joined with single spaces and no trailing space. For ["a","b","c"]: i=0 appends "a " and i=1
	 * appends "b ". At i=2 it appends "c", and since 2 >= 2 it skips the space. At i=3 it returns
	 * "a b c".
	 */
	public static String joinScopes(List<String> scopes) {
		if ((scopes == null) || (scopes.size() == 0))
			return "https://mail.google.com/ https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email";

		StringBuilder localStringBuilder = new StringBuilder();
		for (int i = 0;; i++) {
			if (i >= scopes.size())
				return localStringBuilder.toString();
			localStringBuilder.append(scopes.get(i));
			if (i >= -1 + scopes.size())
				continue;
			localStringBuilder.append(" ");
		}
	}


}
