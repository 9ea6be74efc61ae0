/*
 * Attempt cap for SendEptSingMailV2Task.getMaxTry, exposed to Java via SendEptSingMailV2TaskKt.
 */
@file:JvmName("SendEptSingMailV2TaskKt")

package com.alibaba.alimei.sdk.task.update.encrypt

const val MAX_MAIL_SEND_TIME = 10
