/*
 * Creates reply and reply-all drafts through the per-account SDK mail API and relays the outcome
 * to an optional Callback2. The two public methods differ only in which MailApi creation call they
 * make. Each one first rejects an empty account name or server id with a "param error" code, then
 * looks up the account's MailApi. SDK failures are logged under the "MailActionUtils" tag. The
 * callback then receives the RPC result code as a string together with the error message.
 */
package com.alibaba.alimei.ui.library.utils

import android.text.TextUtils
import com.alibaba.alimei.framework.ResultCallback
import com.alibaba.alimei.framework.exception.AlimeiSdkException
import com.alibaba.alimei.sdk.api.MailApi
import com.alibaba.alimei.sdk.model.ReplyMailModel
import app.log4.Logger2
import app.account4.AlimeiSdkProxy
import app.util4.Callback2

object MailReplyUtils {


    @JvmStatic
    fun replyAllMail(accountName: String?, serverId: String?, callback: Callback2<ReplyMailModel>?) {
        // TextUtils.isEmpty treats null and "" the same way, so both report "accountName null".
        if (TextUtils.isEmpty(accountName)) {
            callback?.onException("param error", "accountName null")
            return
        }

        if (TextUtils.isEmpty(serverId)) {
            callback?.onException("param error", "serverId null")
            return
        }

        val mailApi: MailApi? = AlimeiSdkProxy.getMailApi(accountName)
        // A missing API is reported without returning. The separate check below is what prevents
        // the call, and with no callback the failure passes silently.
        if (mailApi == null && callback != null) {
            callback.onException("null_error", "mailApi null")
        }

        if (mailApi != null) {
            mailApi.createReplyAllMail(serverId, object : ResultCallback<ReplyMailModel> {
                override fun onException(e: AlimeiSdkException?) {
                    Logger2.errorWithThrowable("MailActionUtils", e)

                    // If the SDK passes a null exception, both the code and the message reach the
                    // callback as null.
                    callback?.onException(e?.rpcResultCode?.toString(), e?.errorMsg)
                }

                override fun onSuccess(model: ReplyMailModel?) {

                    // The model may be null and is forwarded as received.
                    callback?.onSuccess(model)

                }
            })
        }


    }


    @JvmStatic
    fun replyMail(accountName: String?, serverId: String?, callback: Callback2<ReplyMailModel>?) {
        if (TextUtils.isEmpty(accountName)) {
            callback?.onException("param error", "accountName null")
            return
        }

        if (TextUtils.isEmpty(serverId)) {
            callback?.onException("param error", "serverId null")
            return
        }

        val mailApi: MailApi? = AlimeiSdkProxy.getMailApi(accountName)
        // Same lookup and reporting as in replyAllMail. Only the SDK call below differs.
        if (mailApi == null && callback != null) {
            callback.onException("null_error", "mailApi null")
        }

        if (mailApi != null) {
            mailApi.createReplyMail(serverId, object : ResultCallback<ReplyMailModel> {
                override fun onException(e: AlimeiSdkException?) {
                    Logger2.errorWithThrowable("MailActionUtils", e)

                    // Error relay mirrors replyAllMail, including null code and message when the
                    // exception is null.
                    callback?.onException(e?.rpcResultCode?.toString(), e?.errorMsg)
                }

                override fun onSuccess(model: ReplyMailModel?) {

                    callback?.onSuccess(model)
                }
            })
        }


    }


}
