/*
 * Response data object carrying an access token and a refresh token as strings.
 */
package com.obravex.alilang.login.login;

import com.obravex.alilang.login.network.ResponseData;

public class AccessTokenData implements ResponseData {
    public String accessToken;
    public String refreshToken;
}
