package com.alibaba.alimei.sdk.model.contact

/**
 * 星标联系人数据类
 *
 * @property emails 星标联系人邮件地址列表
 * @property hasMore 是否还有更多的邮件地址
 */
data class StarredContactModel(val emails: List<String>,
                               val hasMore: Boolean)
