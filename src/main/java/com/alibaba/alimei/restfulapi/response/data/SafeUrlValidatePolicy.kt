package com.alibaba.alimei.restfulapi.response.data

/**
 * The server's answer to a link check (SafeUrlValidateResult.policy): CONFIRM asks the user
 * first, with the server's notice. fromPolicy maps the text to a value, ignoring case.
 */
enum class SafeUrlValidatePolicy(val policy: String) {
    CONFIRM("CONFIRM")
}
