/*
 * Holds the token fields parsed from the endpoint's JSON reply, and records when the object was
 * made so the access token's absolute expiry can be worked out.
 */
package app.oauth;

import org.json.JSONObject;

public class TokenResponse {
	private long expiresIn;
	/**
	 * Set when the object is constructed, which execute does right after reading the reply.
	 */
	private final long receivedAt = System.currentTimeMillis();
	private String tokenType;
	private String refreshToken;
	private String idToken;
	private String accessToken;

	/**
	 * Missing keys give 0 or "". A null json leaves the strings null and expiresIn at 0.
	 */
	public TokenResponse(JSONObject json) {
		if (json != null) {
			this.expiresIn = json.optLong("expires_in");
			this.tokenType = json.optString("token_type");
			this.refreshToken = json.optString("refresh_token");
			this.idToken = json.optString("id_token");
			this.accessToken = json.optString("access_token");
		}
	}

	public String getAccessToken() {
		return this.accessToken;
	}


	/** When the access token expires (ms since the epoch), counted from when the answer came. */
	public long getExpiresTime() {
		// With expires_in 3600 this is receivedAt + 3,600,000 ms; with no reply it equals
		// receivedAt.
		return this.receivedAt + this.expiresIn * 1000L;
	}

	public long getExpiresIn() {
		return this.expiresIn;
	}
	
	public String getRefreshToken() {
		return this.refreshToken;
	}
}
