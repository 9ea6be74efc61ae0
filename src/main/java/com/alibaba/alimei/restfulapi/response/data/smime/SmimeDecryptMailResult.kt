/*
 * Carries the one newId string that Gson reads from the response JSON.
 */
package com.alibaba.alimei.restfulapi.response.data.smime

import com.google.gson.annotations.SerializedName

data class SmimeDecryptMailResult(@SerializedName("newId") val newId : String)
