/*
 * Gson fills this from JSON keys id and detail, and detail may be null.
 */
package com.alibaba.alimei.restfulapi.response.data.smime

import com.google.gson.annotations.SerializedName

data class Identity(@SerializedName("id") val id : String,
                    @SerializedName("detail") val detail: CertDetail?)
