/*
 * Immutable, serializable holder for an auth code and three flags: whether to exchange to a public
 * account, whether to verify a phone code, and whether face recognition is enabled.
 */
package com.obravex.alilang.login;

import java.io.Serializable;

public class SecondAuthParams implements Serializable {
    public final String authCode;
    public final boolean isNeedExchangePublicAccount;
    public final boolean verifyPhoneCode;
    public final boolean enableFaceRec;

    public SecondAuthParams(String authCode, boolean isNeedExchangePublicAccount, boolean verifyPhoneCode, boolean enableFaceRec) {
        this.authCode = authCode;
        this.isNeedExchangePublicAccount = isNeedExchangePublicAccount;
        this.verifyPhoneCode = verifyPhoneCode;
        this.enableFaceRec = enableFaceRec;
    }
}
