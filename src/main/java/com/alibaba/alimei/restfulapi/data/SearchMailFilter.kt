/*
 * Collects optional mail search criteria as nullable properties, each staying null until set.
 */
package com.alibaba.alimei.restfulapi.data

/**搜索邮件筛选
 */
class SearchMailFilter {
//    仅搜索的文件夹 id
    var folderId: String? = null
//    只搜索是否已读的邮件
    var read: Boolean? = null
//    只搜索是否包含附件的邮件
    var hasAttach: Boolean? = null
//    根据邮件类型进行筛选
    var mailFilterType: Int? = null
//    只搜索主动和某一邮箱地址有联系的邮件
    var withContactEmail: String? = null
//    与withContactEmail协同使用，指定主动和某一邮箱地址的联系类型
    var withContactFilterType: String? = null
//    只搜索发送时间在某个时间范围
    var startTime: Long? = null
    /**
     * Pairs with startTime to bound the send-time range, both held as Long values.
     */
    var endTime: Long? = null
}
