/*
 * Subclasses MailApiImpl to take over four hooks and forward each payload, with the account's id,
 * to the matching EptMailUtils routine. Three hooks log and throw IllegalStateException when the
 * account model is null. The body hook dereferences it with !! and so throws NullPointerException
 * without logging. Nothing is returned or changed here beyond what EptMailUtils does with the
 * arguments.
 */
package com.alibaba.alimei.sdk.api.impl

import com.alibaba.alimei.framework.model.UserAccountModel
import com.alibaba.alimei.restfulapi.data.Mail
import com.alibaba.alimei.restfulapi.response.data.SearchMailResult
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncMailResult
import app.mail.ept.EptMailUtils
import app.log3.CMailLogger

/**
 * Passes mail search, sync and body results to EptMailUtils before they are handled further.
 */
class EptMailApiImpl(userAccount: String?) : MailApiImpl(userAccount) {
    /**
     * Passes the account name along with the id. A null search result is forwarded unchanged.
     */
    override fun handleMailSearchResult(accountModel: UserAccountModel?, result: SearchMailResult?) {
        if (accountModel == null) {
            CMailLogger.logErrorTagged("EptMailApiImpl", "handleMailSearchResult fail for accountModel is null")
            throw IllegalStateException("handleMailSearchResult fail for accountModel is null")
        }
        EptMailUtils.handleMailSearchResult(accountModel.id, accountModel.accountName, result)
    }

    override fun onHandleMailSyncResultBefore(accountModel: UserAccountModel?, results: Array<SyncMailResult>?) {
        if (accountModel == null) {
            CMailLogger.logErrorTagged("EptMailApiImpl", "onHandleMailSyncResultBefore fail for accountModel is null")
            throw IllegalStateException("onHandleMailSyncResultBefore fail for accountModel is null")
        }
        EptMailUtils.handleMailSyncResults(accountModel.id, accountModel.accountName, results)
    }

    /**
     * Single-result overload of the hook above. It has the same null rule but is routed to
     * handleMailSyncResult instead of handleMailSyncResults.
     */
    override fun onHandleMailSyncResultBefore(accountModel: UserAccountModel?, result: SyncMailResult?) {
        if (accountModel == null) {
            CMailLogger.logErrorTagged("EptMailApiImpl", "onHandleMailSyncResultBefore fail for accountModel is null")
            throw IllegalStateException("onHandleMailSyncResultBefore fail for accountModel is null")
        }
        EptMailUtils.handleMailSyncResult(accountModel.id, accountModel.accountName, result)
    }

    /**
     * Passes currentEmail, not the account name, as the second argument.
     */
    override fun handleMailBodyBeforeSave(accountModel: UserAccountModel?, currentEmail: String?, mail: Mail?) {
        EptMailUtils.handleMailBodyBeforeSave(accountModel!!.id, currentEmail, mail)
    }
}
