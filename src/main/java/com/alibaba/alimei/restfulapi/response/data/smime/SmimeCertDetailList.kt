/*
 * Gson reads the identities array here, and the list is nullable, so check it before iterating.
 */
package com.alibaba.alimei.restfulapi.response.data.smime

import com.google.gson.annotations.SerializedName

data class SmimeCertDetailList(@SerializedName("identities") val identities: List<Identity>?)
