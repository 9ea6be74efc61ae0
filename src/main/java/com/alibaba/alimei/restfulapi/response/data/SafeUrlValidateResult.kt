/*
 * Holds the outcome of a URL check: the final URL, a policy string and a nested notice. fromPolicy
 * can map the policy string to SafeUrlValidatePolicy.
 */
package com.alibaba.alimei.restfulapi.response.data

import com.google.gson.annotations.SerializedName

data class SafeUrlValidateResult(

        @SerializedName("finalUrl")
        val finalUrl: String,

        @SerializedName("policy")
        val policy: String,

        @SerializedName("notice")
        val notice: SafeUrlValidateNotice
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other is SafeUrlValidateResult) {
            // The notice test calls SafeUrlValidateNotice.equals, so its title and content must
            // match as well.
            if (this.finalUrl == other.finalUrl
                    && this.policy == other.policy
                    && this.notice == other.notice) {
                return true
            }
        }
        return false
    }

    override fun hashCode(): Int {
        // Chains the three field hashes with multiplier 31, so the notice's own hash feeds into
        // the result.
        var result = finalUrl?.hashCode() ?: 0
        result = 31 * result + (policy?.hashCode() ?: 0)
        result = 31 * result + (notice?.hashCode() ?: 0)
        return result
    }
}
