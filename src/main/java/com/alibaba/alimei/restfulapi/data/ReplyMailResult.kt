/*
 * Gson wraps the ReplyMail found under the JSON key message.
 */
package com.alibaba.alimei.restfulapi.data

import com.google.gson.annotations.SerializedName

data class ReplyMailResult(
    @SerializedName("message")
    var message: ReplyMail
)
