/*
 * Pairs one page of login history entries, which may be null, with a flag saying whether more
 * remain.
 */
package com.alibaba.alimei.sdk.model

data class LoginHistResultModel(val hasMore: Boolean, val histories: List<LoginHistoryModel>?)
