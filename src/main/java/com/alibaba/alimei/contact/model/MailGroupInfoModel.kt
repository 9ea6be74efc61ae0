/*
 * Describes a mail group with every constructor field nullable, so partly filled data fits; its
 * one derived value is a frozen flag read from the status text.
 */
package com.alibaba.alimei.contact.model

data class MailGroupInfoModel(
        val id: String?,
        val name: String?,
        val email: String?,
        val status: String?,
        val createdTime: Long?,
        val itemCount: Int?,
        val admins: List<String>?,
        val needMessageDeliveryReview: Boolean?,
        val messageDeliveryReviewers: List<String>?,
        val allowedSenders: List<String>?,
        val allowedSenderPolicy: String?,
        val type: String?,
        val dynamicMatchRule: String?,
        val itemCountLimit: Int?,
        val containOuterMember: Boolean?,
        val isHidden: Boolean?,
        val creator: String?,
        val lastRecvMessageTime: String?,
        val ignoreAutoReplyOfMember: Boolean?,
        val sendMessageToNewMember: Boolean?,
        val requireApprovalWhenMemberLeaves: Boolean?,
        val memberOnlyVisibleToAdmin: Boolean?) {

    /**
     * True only when status equals FREEZE in any letter case, so "freeze" counts too; a null
     * status gives false, since this equals accepts a nullable argument.
     */
    val isFrozen: Boolean
        get() = "FREEZE".equals(status, ignoreCase = true)
}
