/*
 * Sets up the shared encrypted base task to sync one draft: it uses the Wifi auto-try network,
 * allows at most MAX_DRAFT_SYNC_TIME tries with 2 for non-wifi, and answers true to
 * isSyncMailDraft.
 */
package com.alibaba.alimei.sdk.task.update.encrypt

import com.alibaba.alimei.framework.task.AutoTryTask
import com.alibaba.alimei.framework.task.AutoTryTaskPolicy
import app.log3.EventLogger

//同步草稿任务
class SyncEptSingleDraftV2Task(accountName: String, id: Long, time: Long) : AbsSendEptMailOrSyncEptDraftV2Task(accountName, id, time) {

    init {
        setAutoTryNetwork(AutoTryTaskPolicy.AutoTryNetwork.Wifi)
    }

    override fun getAutoTryFailureHandler(): AutoTryTaskPolicy.AutoTryHandler {
        return object : AutoTryTaskPolicy.AutoTryHandler {
            override fun onAutoTryFailure(autoTryTask: AutoTryTask?) {
                // Logged when retries run out. The count comes from MAX_DRAFT_SYNC_TIME, so with
                // 10 the text reads 最大重试次数10时, followed by the message ID.
                EventLogger.logBizEvent(
                    "SyncDraft",
                    "${mMailContext.accountName}存在一封草稿没有成功同步到服务器端在达到最大重试次数$MAX_DRAFT_SYNC_TIME" + "时,msgId:${mMailContext.messageId}"
                )
            }
        }
    }

    protected override fun getMaxNonwifiTry(): Int {
        return 2

    }

    override fun getMaxTry(): Int {
        return MAX_DRAFT_SYNC_TIME

    }

    override fun getEventType(): String {
        return "basic_SyncDraft"

    }

    protected override fun isSyncMailDraft(): Boolean {
        return true

    }
}
