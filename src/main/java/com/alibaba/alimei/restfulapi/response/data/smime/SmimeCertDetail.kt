/*
 * Wraps the single Identity that Gson reads from the identity JSON key.
 */
package com.alibaba.alimei.restfulapi.response.data.smime

import com.google.gson.annotations.SerializedName

data class SmimeCertDetail(@SerializedName("identity") val identity:Identity)
