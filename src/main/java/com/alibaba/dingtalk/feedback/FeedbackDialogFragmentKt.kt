@file:JvmName("FeedbackDialogFragmentKt")

package com.alibaba.dingtalk.feedback

// Resolved lazily on first access.
val DP_50: Int by lazy { FeedbackDepRegistry.baseDep.dp2px(50f) }
