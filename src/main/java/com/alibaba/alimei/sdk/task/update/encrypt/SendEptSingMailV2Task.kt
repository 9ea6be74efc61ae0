/*
 * Sets up the shared encrypted send-or-draft base task to send one mail: it retries on any
 * network, reports the basic_SendMail event type and answers false to isSyncMailDraft. When
 * retries run out, the handler logs a SendMail business event naming the account and message ID.
 */
package com.alibaba.alimei.sdk.task.update.encrypt

import com.alibaba.alimei.framework.task.AutoTryTask
import com.alibaba.alimei.framework.task.AutoTryTaskPolicy
import app.log3.EventLogger

/**
 * 单封发送失败重试，发送10次
 */
class SendEptSingMailV2Task(accountName: String, id: Long, time: Long) : AbsSendEptMailOrSyncEptDraftV2Task(accountName, id, time) {

    init {
        setAutoTryNetwork(AutoTryTaskPolicy.AutoTryNetwork.All)
    }

    override fun getAutoTryFailureHandler(): AutoTryTaskPolicy.AutoTryHandler {
        return object : AutoTryTaskPolicy.AutoTryHandler {
            override fun onAutoTryFailure(autoTryTask: AutoTryTask?) {
                EventLogger.logBizEvent(
                    "SendMail",
                    "${mMailContext.accountName}存在一封邮件在达到发送的最大次数10后都没有发送成功,msgId:${mMailContext.messageId}"
                )
            }
        }
    }

    override fun getMaxNonwifiTry(): Int {
        // Returns 8 for non-wifi tries, against MAX_MAIL_SEND_TIME, which is 10, for tries
        // overall.
        return 8

    }

    override fun getMaxTry(): Int {
        return MAX_MAIL_SEND_TIME

    }

    override fun getEventType(): String {
        return "basic_SendMail"

    }

    override fun isSyncMailDraft(): Boolean {
        return false

    }
}
