/*
 * Enumerates the two gateway decisions, each carrying its wire string.
 */
package com.alibaba.alimei.restfulapi.response.data.gateway

enum class Decision private constructor(val value: String) {

    ALLOW("ALLOW"),
    DENY("DENY");

    companion object {

        /**
         * The match is exact and case-sensitive, so null or any unknown text gives null.
         */
        fun fromValue(value: String?): Decision? {
            Decision.values().forEach {
                if (it.value == value) {
                    return it
                }
            }

            return null
        }
    }
}
