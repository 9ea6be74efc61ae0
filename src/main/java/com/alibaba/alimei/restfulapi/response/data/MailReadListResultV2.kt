/*
 * Holds one page of read-status entries that Gson fills from the JSON keys statuses, nextCursor
 * and hasMore. Equality and hashing both cover all three fields, so two pages match only when
 * every field matches.
 */
package com.alibaba.alimei.restfulapi.response.data

import com.google.gson.annotations.SerializedName

data class MailReadListResultV2(

        @SerializedName("statuses")
        var statuses: List<MailReadItemResultV2>?,

        @SerializedName("nextCursor")
        val nextCursor: String,

        @SerializedName("hasMore")
        val hasMore: Boolean
) {

    /**
     * Lists compare element by element through their own equals. A null statuses equals only
     * another null statuses.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other is MailReadListResultV2) {
            if (this.statuses == other.statuses
                    && this.nextCursor == other.nextCursor
                    && this.hasMore == other.hasMore) {
                return true
            }
        }
        return false
    }

    override fun hashCode(): Int {
        // Folds the fields with multiplier 31, where null statuses adds 0 and hasMore adds 1 or 0,
        // so equal pages always hash equally.
        var result = statuses?.hashCode() ?: 0
        result = 31 * result + nextCursor.hashCode()
        result = 31 * result + (if (hasMore) 1 else 0)
        return result
    }
}
