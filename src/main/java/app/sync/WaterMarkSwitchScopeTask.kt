/*
 * Running the task requests the account's company information from the contact service and stores
 * the result through the alarm datasource. Service and network failures are logged with the
 * account name and exception, and nothing is saved. execute returns true once the request has been
 * issued.
 */
package app.sync

import com.alibaba.alimei.framework.task.AbsTask
import com.alibaba.alimei.restfulapi.AlimeiResfulApi
import com.alibaba.alimei.restfulapi.data.contact.CompanyContact
import com.alibaba.alimei.restfulapi.exception.NetworkException
import com.alibaba.alimei.restfulapi.exception.ServiceException
import com.alibaba.alimei.restfulapi.request.data.SwitchScopeKey
import com.alibaba.alimei.restfulapi.service.RpcCallback
import app.log3.CMailLogger
import app.mail.api.DatasourceManager

class WaterMarkSwitchScopeTask(private val accountName: String?, private val key: SwitchScopeKey) : AbsTask() {
    companion object {
        const val TAG = "WaterMarkSwitchScopeTask"
    }

    private fun syncCompanyContact() {
        val companyInfoCallback = object : RpcCallback<CompanyContact> {
            override fun onPostExecute(result: CompanyContact?) {
            }

            override fun onSuccess(result: CompanyContact?) {
                // result may be null and is handed to saveCompanyContact unchanged.
                DatasourceManager.getAlarmDatasource().saveCompanyContact(accountName, result)
            }

            override fun onServiceException(e: ServiceException?) {
                CMailLogger.logErrorTaggedThrowable(TAG, "syncCompanyContact service exception, accountName: $accountName", e)
            }

            override fun onNetworkException(e: NetworkException?) {
                CMailLogger.logErrorTaggedThrowable(TAG, "syncCompanyContact network exception, accountName: $accountName", e)
            }
        }
        // accountName both selects the service instance and is the argument of the company-info
        // query.
        AlimeiResfulApi.getContactService(accountName, false).getCompanyInfo(accountName, companyInfoCallback)
    }

    override fun execute(): Boolean {
        syncCompanyContact()
        return true
    }

}
