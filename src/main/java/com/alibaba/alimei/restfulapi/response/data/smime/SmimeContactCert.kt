/*
 * Pairs an email with a CertDetail, and the JSON key detail fills the property deletail.
 */
package com.alibaba.alimei.restfulapi.response.data.smime

import com.google.gson.annotations.SerializedName

data class SmimeContactCert(@SerializedName ("email") val email : String,
                            @SerializedName ("detail") val deletail : CertDetail)
