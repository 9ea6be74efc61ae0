/*
 * Pairs a nullable list of shared contacts with an integer total count.
 */
package com.alibaba.alimei.contact.model

data class SharedContactModels(val contacts: List<SharedContactModel>?, val total: Int)
