/*
 * Carries the one tempId string that Gson reads from the response JSON.
 */
package com.alibaba.alimei.restfulapi.response.data.smime

import com.google.gson.annotations.SerializedName

data class SmimeCertTmpSaveResult(@SerializedName("tempId") val tempId : String)
