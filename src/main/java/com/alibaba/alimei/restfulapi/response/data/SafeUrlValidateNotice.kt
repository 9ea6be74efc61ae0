/*
 * Holds a notice's title and content, decoded by Gson, and treats two notices as equal only when
 * both strings match.
 */
package com.alibaba.alimei.restfulapi.response.data

import com.google.gson.annotations.SerializedName

data class SafeUrlValidateNotice(

        @SerializedName("title")
        val title: String,

        @SerializedName("content")
        val content: String
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other is SafeUrlValidateNotice) {
            if (this.title == other.title && this.content == other.content) {
                return true
            }
        }
        return false
    }

    /**
     * Hashes title and then content with multiplier 31, counting a null as 0, so the hash agrees
     * with equals.
     */
    override fun hashCode(): Int {
        var result = title?.hashCode() ?: 0
        result = 31 * result + (content?.hashCode() ?: 0)
        return result
    }
}
