/*
 * Pairs an access token with its refresh token; the pair counts as valid only when both are
 * non-empty.
 */
package com.obravex.alilang.login.session;

import android.text.TextUtils;

public class TokenInfo {
    public String accessToken;
    public String refreshToken;

    public static boolean isValid(TokenInfo tokenInfo) {
		return tokenInfo != null && !TextUtils.isEmpty(tokenInfo.accessToken) && !TextUtils.isEmpty(tokenInfo.refreshToken);
	}
}
