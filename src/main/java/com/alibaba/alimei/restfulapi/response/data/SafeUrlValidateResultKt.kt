/*
 * Returns the SafeUrlValidatePolicy whose policy string matches, ignoring case, or null when none
 * matches.
 */
package com.alibaba.alimei.restfulapi.response.data

fun fromPolicy(policy: String): SafeUrlValidatePolicy? {
    SafeUrlValidatePolicy.values().forEach {
        if (it.policy.equals(policy, true)) {
            return it
        }
    }
    return null
}
