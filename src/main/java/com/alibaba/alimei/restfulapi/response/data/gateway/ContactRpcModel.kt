/*
 * Data class holding a single string property named test.
 */
package com.alibaba.alimei.restfulapi.response.data.gateway

data class ContactRpcModel(val test: String)
