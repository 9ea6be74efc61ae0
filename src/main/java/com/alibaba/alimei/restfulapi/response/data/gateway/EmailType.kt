/*
 * Lists four kinds, each constant passing a string equal to its own name.
 */
package com.alibaba.alimei.restfulapi.response.data.gateway

enum class EmailType(value: String) {
    USER("USER"),
    GROUP("GROUP"),
    UNKNOWN("UNKNOWN"),
    NOT_FOUND("NOT_FOUND")
}
