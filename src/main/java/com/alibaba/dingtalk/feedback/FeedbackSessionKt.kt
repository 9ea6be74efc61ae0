package com.alibaba.dingtalk.feedback

private const val TAG = "FeedbackSession"

/**
 * Sent as cancel_type: 0 for Cancelled, 1 for Closed; keep them distinct.
 */
private const val CANCEL_BLANK = 0

private const val CANCEL_CLOSE = 1
