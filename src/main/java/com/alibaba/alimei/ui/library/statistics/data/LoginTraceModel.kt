/*
 * Holds the trace of one login attempt: account identity, outcome, error detail and named event
 * values. It also defines the key and trace-name constants used when reporting it.
 */
package com.alibaba.alimei.ui.library.statistics.data

import java.io.Serializable

class LoginTraceModel : Serializable {
    var accountName: String? = null
    var accountType: String? = null
    var success = false
    var exceptionDetail: String? = null
    /**
     * LinkedHashMap keeps events in insertion order, so loginStart stays ahead of a later
     * loginEnd.
     */
    val loginEventsMap: MutableMap<String, Long> = LinkedHashMap<String, Long>()

    /**
     * Resets the model for reuse. accountType is not cleared, so it carries over to the next
     * trace.
     */
    fun clear() {
        loginEventsMap.clear()
        accountName = null
        success = false
        exceptionDetail = null
    }

    companion object {
        const val MONITER_POINTER = "login"
        const val DOMAIN = "domain"
        const val ERROR_CODE = "err_code"
        const val ERROR_MSG = "err_msg"
        const val SUCCESS_COUNT = "success_count"
        const val LOGIN_START = "loginStart"
        const val LOGIN_END = "loginEnd"
        const val CALL_START = "callStart"
        const val CALL_END = "callEnd"
        const val CHECK_START = "checkStart"
        const val CHECK_END = "checkEnd"
        const val SYNC_FOLDER_START = "syncFolderStart"
        const val SYNC_FOLDER_END = "syncFolderEnd"
        const val ACCOUNT_TYPE = "account_type"
        const val ACCOUNT_TYPE_ALIMAIL = "alimail"
        const val ACCOUNT_TYPE_COMMON = "common"
        const val TRACE_NAME_LOGIN = "login_time"
        const val TRACE_NAME_CHECK = "check_time"
        const val TRACE_NAME_SYNC_FOLDER = "sync_folder_time"
        const val TRACE_NAME_TOTAL = "total_time"
    }
}
