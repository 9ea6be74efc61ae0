/*
 * Synchronizes an account's feature switches with the server. execute asks the gray service for
 * the feature list, and the success callback reconciles it against the account's feature
 * preference store, then caches the merged result through GeneralFeatureConfigHelper. Local keys
 * the server dropped are removed unless they are required keys, new or changed server values are
 * written, and the editor is applied only when something changed. Service and network failures are
 * only logged.
 */
package app.sync

import app.account2.GeneralFeatureConfigHelper
import app.log3.CMailLogger
import app.util4.PreferenceStore
import com.alibaba.alimei.framework.task.AbsTask
import com.alibaba.alimei.restfulapi.AlimeiResfulApi
import com.alibaba.alimei.restfulapi.exception.NetworkException
import com.alibaba.alimei.restfulapi.exception.ServiceException
import com.alibaba.alimei.restfulapi.response.data.gateway.FeatureItem
import com.alibaba.alimei.restfulapi.response.data.gateway.FeatureResult
import com.alibaba.alimei.restfulapi.service.RpcCallback
import com.alibaba.alimei.restfulapi.utils.CollectionUtils
import com.alibaba.alimei.sdk.feature.GeneralFeatureKey
import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange
import app.account4.MailFacade

/**
 * 邮箱属性开关同步
 */
class FeatureSyncTask(private val accountName: String?) : AbsTask() {

    /**
     * Returns true in every non-dispatched branch, so the result says nothing about whether the
     * sync was issued or succeeded.
     */
    override fun execute(): Boolean {
        val change = `$ipChange`
        return if (AndroidInstantRuntime.support(change, "1974532140")) {
            change!!.`ipc$dispatch`("1974532140", arrayOf(this)) as Boolean
        } else {
            // A null account name skips the request entirely and only logs an error.
            if (accountName != null) {
                AlimeiResfulApi.getGrayService(accountName, false).syncFeatures(object : RpcCallback<FeatureResult> {
                    private var `$ipChange`: IpChange? = null

                    override fun onSuccess(result: FeatureResult?) {
                        val change = `$ipChange`
                        if (AndroidInstantRuntime.support(change, "-2093701957")) {
                            change!!.`ipc$dispatch`("-2093701957", arrayOf(this, result))
                        } else {
                            // The editor targets the same account-specific store that getAllPrefs
                            // reads below, and it is created before the null checks; with a null
                            // result or feature list nothing is written.
                            val editor = PreferenceStore.getPreferences(MailFacade.getContext(), GeneralFeatureConfigHelper.getFeatureKeysStorageKey(accountName)).edit()
                            if (result != null) {
                                val features: List<FeatureItem>? = result.features
                                if (features != null) {
                                    var changed = false
                                    // Server features keyed by featureKey; on duplicate keys the
                                    // later item's value wins.
                                    val serverFeatureMap: MutableMap<String, String> = mutableMapOf()
                                    for (feature in features) {
                                        serverFeatureMap.put(feature.featureKey, feature.featureValue)
                                    }
                                    val requiredKeys: List<String?> = defaultFeatureKeys
                                    val allPrefsMap = PreferenceStore.getAllPrefs(MailFacade.getContext(), GeneralFeatureConfigHelper.getFeatureKeysStorageKey(accountName)) as Map<String, String>
                                    val localExistsFeatureMap: MutableMap<String, String> = mutableMapOf()
                                    for (entry in allPrefsMap.entries) {
                                        val key: String = entry.key
                                        // Example: local {a=1, b=2, font=x} and server {a=1, c=3};
                                        // b is removed, font stays because it is a required key,
                                        // and a is kept.
                                        if (!serverFeatureMap.containsKey(key) && !requiredKeys.contains(key)) {
                                            changed = true
                                            editor.remove(key)
                                        }
                                        // Only keys the server still returns are remembered with
                                        // their local value, so required keys kept above are not
                                        // carried into the cache.
                                        if (serverFeatureMap.containsKey(key)) {
                                            localExistsFeatureMap[key] = entry.value
                                        }
                                    }
                                    // Starts from the local values of server-known keys, then
                                    // takes server values wherever they differ.
                                    val updatedFeatureMap: MutableMap<String, String> = mutableMapOf()
                                    updatedFeatureMap.putAll(localExistsFeatureMap)
                                    for (feature in features) {
                                        val localValue: String? = localExistsFeatureMap[feature.featureKey]
                                        // A key missing locally gives null here, so a key new to
                                        // the device counts as a change; continuing the example, c
                                        // is written and the cache becomes {a=1, c=3}.
                                        if (localValue != feature.featureValue) {
                                            changed = true
                                            updatedFeatureMap[feature.featureKey] = feature.featureValue
                                            editor.putString(feature.featureKey, feature.featureValue)
                                        }
                                    }
                                    // Applying only after a removal or write means an unchanged
                                    // server list leaves storage untouched.
                                    if (changed) {
                                        editor.apply()
                                    }
                                    // The cache is refreshed even when nothing changed, as long as
                                    // the server returned at least one feature; an empty server
                                    // list leaves the cache as it was.
                                    if (!CollectionUtils.isEmpty(updatedFeatureMap)) {
                                        GeneralFeatureConfigHelper.cacheFeatures(accountName, updatedFeatureMap)
                                    }
                                }
                            }
                        }
                    }

                    // Has no behaviour beyond the hook dispatch.
                    override fun onPostExecute(result: FeatureResult?) {
                        val change = `$ipChange`
                        if (AndroidInstantRuntime.support(change, "-1551192851")) {
                            change!!.`ipc$dispatch`("-1551192851", arrayOf(this, result))
                        }
                    }

                    // Service and network failures are logged under the same tag and leave stored
                    // features unchanged.
                    override fun onServiceException(error: ServiceException?) {
                        val change = `$ipChange`
                        if (AndroidInstantRuntime.support(change, "1927820871")) {
                            change!!.`ipc$dispatch`("1927820871", arrayOf(this, error))
                        } else {
                            CMailLogger.logErrorThrowable("SyncFeaturesTask", error)
                        }
                    }

                    override fun onNetworkException(error: NetworkException?) {
                        val change = `$ipChange`
                        if (AndroidInstantRuntime.support(change, "-48076551")) {
                            change!!.`ipc$dispatch`("-48076551", arrayOf(this, error))
                        } else {
                            CMailLogger.logErrorThrowable("SyncFeaturesTask", error)
                        }
                    }
                })
                true
            } else {
                CMailLogger.logErrorTagged("SyncFeaturesTask", "sync server feature list fail for accountName null")
                true
            }
        }
    }

    /**
     * Built as a fresh list on each access; the success callback reads it once per run.
     */
    private val defaultFeatureKeys: List<String>
        get() {
            val change = `$ipChange`
            return if (AndroidInstantRuntime.support(change, "-747089660")) {
                change!!.`ipc$dispatch`("-747089660", arrayOf(this)) as List<String>
            } else {
                // Keys listed here stay in local storage even when the server no longer returns them
                mutableListOf<String>(
                        GeneralFeatureKey.FONT_FAMILY.key
                )
            }
        }

    companion object {
        private var `$ipChange`: IpChange? = null
    }
}
