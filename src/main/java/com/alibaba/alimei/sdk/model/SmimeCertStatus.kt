/*
 * Certificate statuses whose JSON names are mapped by Gson through @SerializedName. fromValue maps
 * plain strings to the same constants, with Unknown as the fallback.
 */
package com.alibaba.alimei.sdk.model

import com.google.gson.annotations.SerializedName

enum class SmimeCertStatus(val value: String) {
    /**
     * Valid 证书有效
     */
    @SerializedName("Valid")
    Valid("Valid"),

    /**
     * Invalid 证书无效
     */
    @SerializedName("Invalid")
    Invalid("Invalid"),

    /**
     * Expired 证书过期
     */
    @SerializedName("Expired")
    Expired("Expired"),

    /**
     * Revoked 吊销
     */
    @SerializedName("Revoked")
    Revoked("Revoked"),

    /**
     * NotYetValid 证书未生效
     */
    @SerializedName("NotYetValid")
    NotYetValid("NotYetValid"),

    /**
     * Untrusted 不信任
     */
    @SerializedName("Untrusted")
    Untrusted("Untrusted"),

    @SerializedName("Unknown")
    Unknown("Unknown");

    companion object {
        /**
         * Matching is exact and case-sensitive: "Valid" gives Valid, while "valid", null or any
         * unlisted text falls through to Unknown. "Unknown" itself also reaches Unknown through
         * that fallback.
         */
        fun fromValue(value: String?): SmimeCertStatus {
            when (value) {
                "Valid" -> return Valid
                "Invalid" -> return Invalid
                "Expired" -> return Expired
                "Revoked" -> return Revoked
                "NotYetValid" -> return NotYetValid
                "Untrusted" -> return Untrusted
            }
            return Unknown
        }
    }
}
