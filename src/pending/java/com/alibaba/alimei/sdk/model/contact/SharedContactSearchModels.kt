package com.alibaba.alimei.sdk.model.contact

/**
 * 共享联系人搜索结果数据类
 *
 * @property contacts 联系人列表
 * @property keywords 搜索关键字
 * @property total 联系人总数
 */
data class SharedContactSearchModels(val contacts: List<SharedContactModel>?,
                                     val keywords: String?,
                                     val total: Int)
