/*
 * Holds an account's certificate settings: the active identity id, plus signing and encryption
 * flags.
 */
package com.alibaba.alimei.restfulapi.response.data.smime

import com.google.gson.annotations.SerializedName

/**
 * Either flag may be null, so check it against true rather than unwrapping it.
 */
data class AccountCertSetting(
    @SerializedName("activeIdentityId")
    val activeIdentityId: String?,

    @SerializedName("signatureEnabled")
    val signatureEnabled: Boolean? = false,

    @SerializedName("encryptEnabled")
    val encryptEnabled: Boolean? = false
)
