/*
 * Exchanges an authorization code for tokens. The constructor fixes the form pairs, and execute
 * POSTs them to the token endpoint, reads the whole reply and parses it as JSON into a
 * TokenResponse. No failure reaches the caller: network, read and parse errors all produce a
 * TokenResponse with empty fields.
 */
package app.oauth;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TokenRequest {
	private static final String TOKEN_URL = "https://accounts.google.com/o/oauth2/token";
	private InputStream response = null;
	private JSONObject json = null;
	/**
	 * Filled once by the constructor and sent unchanged on every execute call.
	 */
	private List<NameValuePair> params = new ArrayList<NameValuePair>();

	/**
	 * The client id is the application's meta-data "google.oauth.client_id"; without it Google
	 * refuses the exchange and the response holds no tokens.
	 */
	public TokenRequest(android.content.Context context, String code, List<String> scopes) {
		this(clientIdOf(context), code, scopes);
	}

	/**
	 * Gives null when the meta-data bundle or key is absent, or when the package lookup throws;
	 * that null is then used as the client_id value.
	 */
	private static String clientIdOf(android.content.Context context) {
		try {
			android.content.pm.ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), android.content.pm.PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.getString("google.oauth.client_id");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Adds five pairs in a fixed order. The scope goes through joinScopes, so null or empty scopes
	 * send the default set.
	 */
	public TokenRequest(String clientId, String code, List<String> scopes) {
		this.params.add(new BasicNameValuePair("client_id", clientId));
		this.params.add(new BasicNameValuePair("code", code));
		this.params.add(new BasicNameValuePair("grant_type", "authorization_code"));
		this.params.add(new BasicNameValuePair("redirect_uri", "http://localhost"));
		this.params.add(new BasicNameValuePair("scope", OAuthHelper2.joinScopes(scopes)));
	}
	
	

	public TokenResponse requestToken() {
		return execute();
	}

	/**
	 * Creates a new client for each call.
	 */
	public TokenResponse execute() {
		try {
			HttpClient httpClient = OAuthHelper2.createHttpClient();
			HttpPost httpPost = OAuthHelper2.buildHttpPost(TOKEN_URL, params);
			// If the request fails, the trace is printed and execution falls through to reading
			// the stream.
			this.response = httpClient.execute(httpPost).getEntity().getContent();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		String line = "";
		StringBuilder total = null;
		try {
			// Reads the body as ISO-8859-1 text, one line at a time, adding "\n" after each line.
			// Any exception here, including a null stream after a failed request, sets line to "".
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					this.response, "iso-8859-1"), 8);
			total = new StringBuilder();
			while ((line = reader.readLine()) != null)
				total.append(line + "\n");
			this.response.close();
			line = total.toString();
		} catch (Exception e) {
			e.getMessage();
			line = "";
		} finally {
			// The stream is closed again here whatever happened above, and an IOException from
			// closing is ignored.
			try {
				if (this.response != null)
					this.response.close();
			} catch (IOException e) {
			}
		}
		// An empty or non-JSON body makes json null, so the response has null fields and an expiry
		// of zero.
		try {
			this.json = new JSONObject(line);
		} catch (JSONException e) {
			this.json = null;
		}
		return new TokenResponse(this.json);
	}
}
