/*
 * Bundles nullable search result contacts, the nullable keywords string, and a total.
 */
package com.alibaba.alimei.contact.model

data class SharedContactSearchModels(val contacts: List<SharedContactModel>?, val keywords: String?, val total: Int)
