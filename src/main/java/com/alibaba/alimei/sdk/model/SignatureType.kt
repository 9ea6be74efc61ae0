/*
 * Integer constants for the signature kinds: unknown, web and local.
 */
package com.alibaba.alimei.sdk.model

class SignatureType {

    companion object {
        const val Signature_Unkown = -1
        const val Signature_Web = 1
        const val Signature_Local = 0
    }


}
