package com.alibaba.alimei.ui.library.widget

/**
 * Signature and encryption outcomes of a message, plus UNKNOWN.
 */
enum class SmimeStatus {
    UNKNOWN,
    HAS_SIGN,
    SIGN_FAIL,
    HAS_ENCRYPT,
    ENCRYPT_FAIL
}
