/*
 * Holds one feature flag from a gateway JSON response as a key and value, both kept as strings.
 */
package com.alibaba.alimei.restfulapi.response.data.gateway

import com.google.gson.annotations.SerializedName

data class FeatureItem(
        @SerializedName("featureKey")
        val featureKey: String,

        @SerializedName("featureValue")
        val featureValue: String
)
