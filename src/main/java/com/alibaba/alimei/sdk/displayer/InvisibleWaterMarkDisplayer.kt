/*
 * Loads the invisible watermark settings for the displayer's accountName asynchronously through
 * the general mail API and caches them in the inherited model field. executeLoad only starts the
 * request; success stores the result and notifies listeners, while failure just logs.
 */
package com.alibaba.alimei.sdk.displayer

import app.account.api.Callback2
import app.log3.CMailLogger
import app.account4.MailFacade
import com.alibaba.alimei.framework.exception.AlimeiSdkException
import com.alibaba.alimei.sdk.model.InvisibleWaterMarkModel

class InvisibleWaterMarkDisplayer(displayerId: String?) :
    AbsInvisibleWaterMarkDisplayer(displayerId) {
    override fun executeLoad() {
        MailFacade.getGeneralApi(accountName).getInvisibleWaterMark(
            object : Callback2<InvisibleWaterMarkModel> {
                override fun onSuccess(t: InvisibleWaterMarkModel?) {
                    // A null result becomes a default model, so after any success
                    // getWaterMarkModel is non-null.
                    mWaterMarkModel = t ?: InvisibleWaterMarkModel()
                    notifyDataChanged()
                }

                // The previous model, possibly null, is kept and no change is notified.
                override fun onException(e: AlimeiSdkException?) {
                    CMailLogger.logErrorTagged("InvisibleWaterMarkDisplayer", "[executeLoad] getInvisibleWaterMark exception: $e")
                }
            })
    }
}
