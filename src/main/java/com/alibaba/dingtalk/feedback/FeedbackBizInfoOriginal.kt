package com.alibaba.dingtalk.feedback

/**
 * The business info of a feedback request as the server sends it (parsed by fastjson).
 */
class FeedbackBizInfoOriginal {
    var moduleType: String? = null
    var bizType: String? = null
    var subType: String? = null
}
