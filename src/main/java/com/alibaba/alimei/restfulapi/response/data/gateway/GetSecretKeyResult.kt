/*
 * Carries a single secretKey string, read from a JSON key of the same name.
 */
package com.alibaba.alimei.restfulapi.response.data.gateway

data class GetSecretKeyResult(
    val secretKey: String
)
