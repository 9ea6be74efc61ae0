/*
 * Pairs a search keyword with a string-to-string map of email entries.
 */
package com.alibaba.alimei.sdk.model

data class SearchEmailInfoModel(var keyword: String?, var emailMap: Map<String, String>?)
