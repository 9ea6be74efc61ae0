package com.alibaba.alimei.restfulapi.data.encrypt

import com.google.gson.annotations.SerializedName

/**
 * 说明：加密方式和密钥信息
 */
data class AttachKeyInfo(
    @SerializedName("type")
    val type: EncryptAlgType,
    @SerializedName("keys")
    val keys: String
)
