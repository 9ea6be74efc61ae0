/*
 * Stand-in for the handwriting-signature SDK's step type (com.alipay.mobile.security.api, a
 * vendor SDK with an obfuscated scoring engine and no public artifact): SAMPLE records a new
 * pattern or signature, IDENTIFY checks one. The SDK's lock fragments use it as their mode.
 */
package com.alipay.mobile.security.api;

public enum c {
    SAMPLE,
    IDENTIFY
}
