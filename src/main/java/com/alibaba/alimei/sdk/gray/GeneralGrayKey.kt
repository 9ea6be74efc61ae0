package com.alibaba.alimei.sdk.gray

/**
 * Keys of an account's general gray (staged roll-out) switches, as stored per account under
 * GeneralGrayConfigHelper's preference file; each value is "true" or "false".
 */
enum class GeneralGrayKey(val key: String) {
    MAIL_FIX_OVERFLOW_DISABLE("mail_fix_overflow_disable"),
    SHARED_CONTACTS_GRAY_KEY("shared_contacts_gray_key"),
}
