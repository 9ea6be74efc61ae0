/*
 * Wraps a response whose features list Gson fills from a key named after the property.
 */
package com.alibaba.alimei.restfulapi.response.data.gateway

data class FeatureResult(
    val features: List<FeatureItem>
)
