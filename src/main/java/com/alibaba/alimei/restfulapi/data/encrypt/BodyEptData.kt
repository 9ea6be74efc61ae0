package com.alibaba.alimei.restfulapi.data.encrypt

import com.google.gson.annotations.SerializedName

/**
 * 说明：加密数据
 */
data class BodyEptData(
    @SerializedName("algorithm")
    val algorithm: EncryptAlgType,
    @SerializedName("keyInfo")
    val keyInfo: KeyInfo?
)
