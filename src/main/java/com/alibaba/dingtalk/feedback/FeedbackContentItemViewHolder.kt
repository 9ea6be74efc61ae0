/*
 * Adds lazily computed 6dp and 12dp pixel sizes from the registered base dependency.
 */
package com.alibaba.dingtalk.feedback

val DP_6 by lazy { FeedbackDepRegistry.baseDep.dp2px(6f) }
val DP_12 by lazy { FeedbackDepRegistry.baseDep.dp2px(12f) }
