/*
 * Fetches the S/MIME certificate list for an account alias, saves its identities, and only then
 * requests and saves the alias's certificate setting. The two calls are chained, so a failed list
 * request means no setting request is made. Network and service failures are logged with no retry.
 * execute returns true regardless of the outcome.
 */
package app.sync

import com.alibaba.alimei.framework.task.AbsTask
import com.alibaba.alimei.restfulapi.AlimeiResfulApi
import com.alibaba.alimei.restfulapi.exception.NetworkException
import com.alibaba.alimei.restfulapi.exception.ServiceException
import com.alibaba.alimei.restfulapi.response.data.smime.AccountCertSetting
import com.alibaba.alimei.restfulapi.response.data.smime.SmimeCertDetailList
import com.alibaba.alimei.restfulapi.service.RpcCallback
import app.log3.CMailLogger
import app.mail.api.DatasourceManager

class SyncSmimeCertListTask(private val accountName: String, private val accountAlias: String) : AbsTask() {
    private fun fetchCertSetting() {
        // A null setting is logged with the alias instead of being saved.
        AlimeiResfulApi.getSmimeService(accountName, false).getAccountCertSetting(accountAlias, object : RpcCallback<AccountCertSetting> {
            override fun onSuccess(result: AccountCertSetting?) {
                result?.apply {
                    DatasourceManager.getTranslateDatasource().saveCertSetting(accountName, accountAlias, result)
                } ?: CMailLogger.logErrorTagged(TAG, "[getAccountCertSetting] result null, mAccountAlias: $accountAlias")
            }

            override fun onPostExecute(result: AccountCertSetting?) {

            }

            override fun onNetworkException(e: NetworkException?) {
                CMailLogger.logErrorTagged(TAG, "[getAccountCertSetting] onNetworkException: $e, mAccountAlias: $accountAlias")
            }

            override fun onServiceException(e: ServiceException?) {
                CMailLogger.logErrorTagged(TAG, "[getAccountCertSetting] onServiceException: $e, mAccountAlias: $accountAlias")
            }

        })
    }

    override fun execute(): Boolean {
        AlimeiResfulApi.getSmimeService(accountName, false).getCertList(accountAlias, object : RpcCallback<SmimeCertDetailList> {
            override fun onSuccess(result: SmimeCertDetailList?) {
                // Identities may be null and are passed on as they are. The setting fetch starts
                // only after this save.
                DatasourceManager.getTranslateDatasource().saveIdentities(accountName, accountAlias, result?.identities)
                fetchCertSetting()
            }

            override fun onPostExecute(result: SmimeCertDetailList?) {

            }

            override fun onNetworkException(e: NetworkException?) {
                // Failure here also skips the certificate-setting fetch, since that fetch is only
                // started from onSuccess.
                CMailLogger.logErrorTagged(TAG, "[getCertList] onNetworkException: $e")
            }

            override fun onServiceException(e: ServiceException?) {
                CMailLogger.logErrorTagged(TAG, "[getCertList] onServiceException: $e")
            }

        })

        return true
    }

    companion object {
        private const val TAG = "SyncSmimeCertListTask"
    }
}
