/*
 * Holds only a private module name constant and exposes no members.
 */
package com.alibaba.dingtalk.feedback.utils

internal object GrayUtil {

    private const val MODULE = "general"

}
