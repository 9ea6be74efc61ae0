/*
 * Stand-in for the handwriting-signature SDK's view settings (com.alipay.mobile.security.api.a, a
 * vendor SDK with an obfuscated scoring engine and no public artifact): the user's id, the step
 * (sample or identify) and the password level code the lock fragment hands to SignatureView.
 */
package com.alipay.mobile.security.api;

public class a {
    public String a;
    public c b;
    public int c_3;
}
