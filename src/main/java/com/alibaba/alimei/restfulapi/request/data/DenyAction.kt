/*
 * Lists the deny actions for a mail and its attachments, each paired with the string value it maps
 * to.
 */
package com.alibaba.alimei.restfulapi.request.data

enum class DenyAction constructor(val value: String) {
    DENY_DOWNLOAD_OR_SHARE("DENY_DOWNLOAD_OR_SHARE_EMAIL_AND_ATTACHMENT"),

    /**
     * 禁止查看附件
     */
    DENY_VIEW_ATTACHMENT("DENY_VIEW_ATTACHMENT"),

    /**
     * 禁止打印附件
     */
    DENY_PRINT_ATTACHMENT("DENY_PRINT_ATTACHMENT");

    companion object {

        /**
         * Matches on the string value, not the constant name, so DENY_DOWNLOAD_OR_SHARE is found
         * only by its longer value; null or unknown input returns null.
         */
        fun fromValue(value: String?): DenyAction? {
            DenyAction.values().forEach { action ->
                if (action.value == value) {
                    return action
                }
            }
            return null
        }
    }
}
