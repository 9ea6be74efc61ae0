/*
 * Draft sync attempt cap for SyncEptSingleDraftV2Task, visible only within this module.
 */
@file:JvmName("SyncEptSingleDraftV2TaskKt")

package com.alibaba.alimei.sdk.task.update.encrypt

internal const val MAX_DRAFT_SYNC_TIME = 10
