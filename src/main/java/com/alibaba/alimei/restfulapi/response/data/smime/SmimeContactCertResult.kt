/*
 * With no annotation, contacts binds by its property name under Gson's default naming, and it may
 * be null.
 */
package com.alibaba.alimei.restfulapi.response.data.smime

data class SmimeContactCertResult(val contacts : List<SmimeContactCert>?)
