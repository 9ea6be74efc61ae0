/*
 * Builds a FeedbackBizInfo from a JSON string by parsing it with fastjson into
 * FeedbackBizInfoOriginal and handing that, with the module and biz types, to FeedbackTransformer.
 */
package com.alibaba.dingtalk.feedback

import com.alibaba.fastjson.JSON

data class FeedbackBizInfo(
    val moduleType: String,
    val bizType: String,
    val subType: String?,
    var bizID: String?,
    var extension: String?,
) {

    companion object {

        @JvmStatic
        fun resolve(bizInfo: String?, moduleType: String?, bizType: String?): FeedbackBizInfo? {
            // Null or empty input, and any parse or transform error, yield null.
            try {
                return bizInfo?.takeIf { it.isNotEmpty() }?.let {
                    FeedbackTransformer.transformBizInfo(
                        JSON.parseObject(it, FeedbackBizInfoOriginal::class.java),
                        moduleType,
                        bizType
                    )
                }
            } catch (e: Throwable) {
                // do nothing
                return null
            }
        }
    }
}
