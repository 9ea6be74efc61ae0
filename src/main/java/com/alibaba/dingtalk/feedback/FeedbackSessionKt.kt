/*
 * FeedbackSession's trace tag and the cancel_type codes its cancel events carry.
 */
package com.alibaba.dingtalk.feedback

internal const val TAG = "FeedbackSession"

internal const val CANCEL_BLANK = 0

internal const val CANCEL_CLOSE = 1
