package com.alibaba.alimei.restfulapi.data.encrypt

import com.google.gson.annotations.SerializedName

/**
 * 说明：加密方式和密钥信息
 */
data class KeyInfo(
    @SerializedName("type")
    val type: EncryptAlgType,
    @SerializedName("encryptedKey")
    val encryptedKey: String
)
