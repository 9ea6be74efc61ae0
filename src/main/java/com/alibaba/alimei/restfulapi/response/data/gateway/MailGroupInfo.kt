/*
 * Holds one mail group record read from a gateway JSON response, with each property bound by
 * @SerializedName to the JSON key of the same spelling. The file only describes data and does no
 * work of its own.
 */
package com.alibaba.alimei.restfulapi.response.data.gateway

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable because Gson leaves a field null when its key is missing from the
 * JSON, so callers must null-check before use, for example itemCount and itemCountLimit before
 * comparing them. As a data class, equals, hashCode and copy cover all listed properties,
 * including the three lists.
 */
data class MailGroupInfo(
    @SerializedName("id")
    val id: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("email")
    val email: String?,
    @SerializedName("status")
    val status: String?,
    @SerializedName("createdTime")
    val createdTime: Long?,
    @SerializedName("itemCount")
    val itemCount: Int?,
    @SerializedName("admins")
    val admins: List<String>?,
    @SerializedName("needMessageDeliveryReview")
    val needMessageDeliveryReview: Boolean?,
    @SerializedName("messageDeliveryReviewers")
    val messageDeliveryReviewers: List<String>?,
    @SerializedName("allowedSenders")
    val allowedSenders: List<String>?,
    @SerializedName("allowedSenderPolicy")
    val allowedSenderPolicy: String?,
    @SerializedName("type")
    val type: String?,
    @SerializedName("dynamicMatchRule")
    val dynamicMatchRule: String?,
    @SerializedName("itemCountLimit")
    val itemCountLimit: Int?,
    @SerializedName("containOuterMember")
    val containOuterMember: Boolean?,
    @SerializedName("isHidden")
    val isHidden: Boolean?,
    @SerializedName("creator")
    val creator: String?,
    @SerializedName("lastRecvMessageTime")
    val lastRecvMessageTime: String?,
    @SerializedName("ignoreAutoReplyOfMember")
    val ignoreAutoReplyOfMember: Boolean?,
    @SerializedName("sendMessageToNewMember")
    val sendMessageToNewMember: Boolean?,
    @SerializedName("requireApprovalWhenMemberLeaves")
    val requireApprovalWhenMemberLeaves: Boolean?,
    @SerializedName("memberOnlyVisibleToAdmin")
    val memberOnlyVisibleToAdmin: Boolean?
)
