/*
 * Loads mail signatures for each account the account API returns and caches them by account name.
 * executeLoad lists the accounts, then loadSignature starts a signature sync and queries that
 * account's signature. Each result goes into a shared concurrent map and notifies load success. A
 * failure in either query reports a load error, and onRelease empties the map.
 */
package com.alibaba.alimei.biz.base.ui.library.displayer

import app.account.api.Callback2
import app.account4.AlimeiSdkProxy
import app.account4.MailFacade
import com.alibaba.alimei.framework.account.AccountApi
import com.alibaba.alimei.framework.displayer.Displayer
import com.alibaba.alimei.framework.exception.AlimeiSdkException
import com.alibaba.alimei.framework.model.UserAccountModel
import com.alibaba.alimei.sdk.api.MailApi
import com.alibaba.alimei.sdk.model.MailSignatureModel
import java.util.concurrent.ConcurrentHashMap

class MailSignatureDisplayer(name: String?) : Displayer<MailSignatureModel?>(name) {

    private val mSignatureMap: MutableMap<String, MailSignatureModel> = ConcurrentHashMap()

    override fun executeLoad() {
        val accountApi: AccountApi? = MailFacade.getAccountApi()
        // With no account API, nothing loads and no listener is notified.
        accountApi?.queryAllAccounts(object : Callback2<List<UserAccountModel>?> {

            override fun onSuccess(accountModels: List<UserAccountModel>?) {
                if (accountModels != null) {
                    for (accountModel in accountModels) {
                        loadSignature(accountModel.accountName)
                    }
                }
            }

            override fun onException(exception: AlimeiSdkException?) {
                notifyLoadError(exception)
            }
        })
    }

    private fun loadSignature(accountName: String) {
        val mailApi: MailApi? = AlimeiSdkProxy.getMailApi(accountName)
        mailApi?.startSyncSignatureMais()

        val signatureMailApi: MailApi? = AlimeiSdkProxy.getMailApi(accountName)
        signatureMailApi?.queryMailSignature(object : Callback2<MailSignatureModel?> {
            override fun onSuccess(signatureModel: MailSignatureModel?) {
                if (signatureModel != null) {
                    // A null signature leaves any earlier entry for that account in place.
                    mSignatureMap[accountName] = signatureModel
                }
                // Runs even for a null signature, so success fires once per answering account, not
                // once overall.
                notifyLoadSuccess()
            }

            override fun onException(exception: AlimeiSdkException?) {
                notifyLoadError(exception)
            }
        })
    }

    fun getSignatureMap(): Map<String, MailSignatureModel> {
        // Returns the live map, not a copy, so callers see later loads and the clear on release.
        return mSignatureMap
    }

    override fun onRelease() {
        mSignatureMap.clear()
    }
}
