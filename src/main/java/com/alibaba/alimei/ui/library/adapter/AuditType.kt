/*
 * Pairs an icon resource with an optional title for one audit entry.
 */
package com.alibaba.alimei.ui.library.adapter

data class AuditType(val icon: Int, val title: String?)
