/*
 * Shared constants, exposed to Java as static fields of AbsSendEptMailOrSyncEptDraftV2TaskKt.
 */
@file:JvmName("AbsSendEptMailOrSyncEptDraftV2TaskKt")

package com.alibaba.alimei.sdk.task.update.encrypt

const val ONE_TIME_MAX_TRY = 3

const val TAG = "AbsSendEptMailOrSyncEptDraftV2Task"
