/*
 * Stand-in for the handwriting-signature SDK's callback: SignatureView hands each finished writing's
 * result (b) to it.
 */
package com.alipay.mobile.security.api;

public interface SignatureCallback {
    void writeCompleted(b result);
}
