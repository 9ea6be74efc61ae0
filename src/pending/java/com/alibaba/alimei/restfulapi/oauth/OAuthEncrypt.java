/*
 * Implements n_2 with encrypt and decrypt methods. Both return null or empty input unchanged and
 * otherwise delegate to OAuthCrypto using its key.
 */
package com.alibaba.alimei.restfulapi.oauth;

import android.text.TextUtils;

import crypto.OAuthCrypto;

import net.openid.appauth.n_2;

public class OAuthEncrypt implements n_2 {

    @Override
    public String decrypt(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }

        return OAuthCrypto.decrypt(str, OAuthCrypto.getKey());
    }

    @Override
    public String encrypt(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }

        return OAuthCrypto.encrypt(str, OAuthCrypto.getKey());
    }
}
