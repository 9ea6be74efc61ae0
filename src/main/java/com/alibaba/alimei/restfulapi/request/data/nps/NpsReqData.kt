/*
 * Request data holding one string field named test, declared without any serialization
 * annotations.
 */
package com.alibaba.alimei.restfulapi.request.data.nps

data class NpsReqData(val test: String) {
}
