/*
 * Response value whose show, bizInfo and data fields all default to null.
 */
package com.alibaba.dingtalk.feedback

data class SatisfactionDataResponse(val show: Int? = null,
                                    val bizInfo: String? = null,
                                    val data: String? = null)
