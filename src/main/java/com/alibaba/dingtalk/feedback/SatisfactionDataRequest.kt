/*
 * Carries a uid and feedBackId pair as an immutable request value.
 */
package com.alibaba.dingtalk.feedback

data class SatisfactionDataRequest(val uid: String, val feedBackId: String)
