/*
 * Requests the account's gray key/value pairs from the gray service and mirrors them into the
 * account's gray-key preference store. All handling happens in the success callback. Stored keys
 * the server no longer sends are removed and new or changed values are written. The editor is
 * applied only when something changed. The kept and updated pairs are then passed to
 * GeneralGrayConfigHelper.putConfig. execute returns true whether or not an account name is
 * present.
 */
package app.sync

import com.alibaba.alimei.framework.task.AbsTask
import com.alibaba.alimei.restfulapi.AlimeiResfulApi
import com.alibaba.alimei.restfulapi.exception.NetworkException
import com.alibaba.alimei.restfulapi.exception.ServiceException
import com.alibaba.alimei.restfulapi.response.data.gateway.GrayKeysResult
import com.alibaba.alimei.restfulapi.service.RpcCallback
import com.alibaba.alimei.restfulapi.utils.CollectionUtils
import app.account4.MailFacade
import app.log3.CMailLogger
import app.mail.support.GeneralGrayConfigHelper
import app.util4.PreferenceStore

class SyncServerGrayKeysTask(private val accountName: String?) : AbsTask() {
    override fun execute(): Boolean {
        if (accountName != null) {
            AlimeiResfulApi.getGrayService(accountName, false).syncGrayKeys(object : RpcCallback<GrayKeysResult> {
                override fun onSuccess(result: GrayKeysResult?) {
                    var isChanged = false
                    val prefs = PreferenceStore.getPreferences(MailFacade.getContext(),
                            GeneralGrayConfigHelper.getGrayKeysStorageKey(accountName))
                    val edit = prefs.edit()

                    // A null result or a null item list changes nothing. An empty list removes
                    // every stored key and skips putConfig, because toPersist stays empty.
                    result?.grayItems?.apply {
                        val grayKeyValues = mutableMapOf<String, String>()

                        // If the server repeats a grayKey, the later value wins in this map.
                        forEach {
                            grayKeyValues[it.grayKey] = it.grayValue
                        }

                        // The cast relies on every stored value in this store being a String.
                        val allPrefs = PreferenceStore.getAllPrefs(MailFacade.getContext(),
                                GeneralGrayConfigHelper.getGrayKeysStorageKey(accountName)) as Map<String, String>

                        // Drop stored keys that the server no longer sends
                        val needChecks = mutableMapOf<String, String>()
                        // Example: stored {a=1, b=2} and server {a=1, c=3}. Here b is removed and
                        // needChecks becomes {a=1}.
                        for ((tempKey, tempValue) in allPrefs) {
                            val exist = grayKeyValues.containsKey(tempKey)
                            if (!exist) {
                                edit.remove(tempKey)
                                // `isChanged or true` simply sets the flag to true.
                                isChanged = isChanged or true
                            }
                            if (exist) {
                                needChecks[tempKey] = tempValue
                            }
                        }

                        // toPersist starts with the kept pairs and gains every new or changed
                        // pair. In the example it ends as {a=1, c=3}, because needChecks[c] is
                        // null, which differs from "3".
                        val toPersist = mutableMapOf<String, String>()
                        toPersist.putAll(needChecks)
                        forEach {
                            val value = needChecks[it.grayKey]
                            if (value != it.grayValue) {
                                toPersist[it.grayKey] = it.grayValue
                                edit.putString(it.grayKey, it.grayValue)
                                isChanged = isChanged or true
                            }
                        }

                        if (isChanged) {
                            edit.apply()
                        }

                        // putConfig runs whenever the map is non-empty, even if nothing changed in
                        // the preferences.
                        if (!CollectionUtils.isEmpty(toPersist)) {
                            GeneralGrayConfigHelper.putConfig(accountName, toPersist)
                        }
                    }
                }

                override fun onPostExecute(result: GrayKeysResult?) {
                }

                override fun onNetworkException(e: NetworkException?) {
                    // Failures are only logged, and the stored keys stay untouched.
                    CMailLogger.logErrorThrowable(TAG, e)
                }

                override fun onServiceException(e: ServiceException?) {
                    CMailLogger.logErrorThrowable(TAG, e)
                }
            })
        } else {
            CMailLogger.logErrorTagged(TAG, "sync server gray keys fail for accountName null")
        }

        return true
    }

    companion object {
        private const val TAG = "SyncServerGrayKeysTask"
    }
}
