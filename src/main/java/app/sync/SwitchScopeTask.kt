/*
 * Fetches a server-side switch scope for one account and key, and stores it locally when it has
 * changed. execute builds a callback, sends the key's value through the general service's
 * getSwitchScope, and returns true regardless of the outcome. On success the whole result is
 * serialized to JSON with the shared Gson instance. The string is compared with the value
 * SwitchConfigPrefs holds for the same account and key, and only a different string is saved.
 * Errors are logged with the account name and leave the stored value alone.
 */
package app.sync

import app.log3.CMailLogger
import app.util6.SwitchConfigPrefs
import app.util4.GsonProvider
import com.alibaba.alimei.framework.task.AbsTask
import com.alibaba.alimei.restfulapi.AlimeiResfulApi
import com.alibaba.alimei.restfulapi.exception.NetworkException
import com.alibaba.alimei.restfulapi.exception.ServiceException
import com.alibaba.alimei.restfulapi.request.data.SwitchScopeKey
import com.alibaba.alimei.restfulapi.response.data.SwitchScopeResult
import com.alibaba.alimei.restfulapi.service.RpcCallback
import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange

/**
 * Open, with a protected account name and key, so subclasses reuse the same request and storage
 * logic.
 */
open class SwitchScopeTask(protected val accountName: String?, protected val key: SwitchScopeKey) : AbsTask() {
    companion object {
        private var `$ipChange`: IpChange? = null
    }

    override fun execute(): Boolean {
        val change = `$ipChange`
        if (AndroidInstantRuntime.support(change, "-1892262656")) {
            return change!!.`ipc$dispatch`("-1892262656", arrayOf<Any>(this)) as Boolean
        }
        val callback: RpcCallback<SwitchScopeResult> = object : RpcCallback<SwitchScopeResult> {
            private var `$ipChange`: IpChange? = null

            override fun onPostExecute(result: SwitchScopeResult?) {
                val change = `$ipChange`
                if (AndroidInstantRuntime.support(change, "307519156")) {
                    change!!.`ipc$dispatch`("307519156", arrayOf(this, result))
                }
            }

            override fun onSuccess(result: SwitchScopeResult?) {
                val change = `$ipChange`
                if (AndroidInstantRuntime.support(change, "383142786") == false) {
                    // A null result is ignored, so the stored JSON is kept rather than cleared.
                    if (result != null) {
                        val switchValue = GsonProvider.getGson().toJson(result)
                        val savedValue = SwitchConfigPrefs.getSwitchValue(accountName, key)
                        // Equality is by JSON text: a stored string identical to the new one only
                        // produces an info log, while a difference in any serialized field
                        // overwrites the stored string.
                        if (savedValue == switchValue) {
                            CMailLogger.logInfoTagged("SwitchScopeTask", ("getSwitchScope same value, accountName: "
                                    + accountName + ", key: " + key.value + ", json: " + switchValue))
                        } else {
                            CMailLogger.logInfoTagged("SwitchScopeTask", ("save switchScope value, accountName: "
                                    + accountName + ", key: " + key.value + ", json: " + switchValue))
                            SwitchConfigPrefs.setSwitchValue(accountName, key, switchValue)
                        }
                    }
                } else {
                    change!!.`ipc$dispatch`("383142786", arrayOf(this, result))
                }
            }

            // Service and network failures are logged as errors with the exception and do not
            // touch stored values.
            override fun onServiceException(e: ServiceException?) {
                val change = `$ipChange`
                if (AndroidInstantRuntime.support(change, "762554179") == false) {
                    CMailLogger.logErrorTaggedThrowable("SwitchScopeTask", "getSwitchScope service exception, accountName: $accountName", e)
                } else {
                    change!!.`ipc$dispatch`("762554179", arrayOf(this, e))
                }
            }

            override fun onNetworkException(e: NetworkException?) {
                val change = `$ipChange`
                if (AndroidInstantRuntime.support(change, "-1213343243") == false) {
                    CMailLogger.logErrorTaggedThrowable("SwitchScopeTask", "getSwitchScope network exception, accountName: $accountName", e)
                } else {
                    change!!.`ipc$dispatch`("-1213343243", arrayOf(this, e))
                }
            }
        }
        // The key travels as its value string; the callback reads accountName and key from this
        // task when the response arrives.
        AlimeiResfulApi.getGeneralService(accountName, false).getSwitchScope(key.value, callback)
        return true
    }
}
