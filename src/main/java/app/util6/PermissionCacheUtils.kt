/*
 * Caches a per-account conditional-access DecisionResult as Gson JSON in the "mail_sdk_sp"
 * preferences. Reads and writes both derive the key through buildCacheKey, so they agree on names
 * that differ only by surrounding whitespace. Errors are logged and end as "no cached decision"
 * rather than thrown.
 */
package app.util6

import android.content.Context
import app.account4.MailFacade
import app.log3.CMailLogger
import app.util4.PreferenceStore
import com.alibaba.alimei.restfulapi.response.data.gateway.DecisionResult
import com.alibaba.alimei.restfulapi.support.GsonTools

object PermissionCacheUtils {
    @JvmStatic
    fun getDecision(accountName: String?): DecisionResult? {
        val context: Context = MailFacade.getContext()
        val key = buildCacheKey(accountName)
        val json = PreferenceStore.getString(context, "mail_sdk_sp", key, null)
        // A missing or empty entry means nothing is cached; malformed JSON below also returns
        // null.
        if (json.isNullOrEmpty()) return null
        return try {
            GsonTools.getGsonInstance().fromJson(json, DecisionResult::class.java)
        } catch (throwable: Throwable) {
            CMailLogger.logErrorTaggedThrowable("PermissionCacheUtils", "[get] deserialize permission cache fail", throwable)
            null
        }
    }

    @JvmStatic
    fun saveDecision(accountName: String?, decision: DecisionResult?) {
        val context: Context = MailFacade.getContext()
        val key = buildCacheKey(accountName)
        // Saving null clears the entry instead of storing a JSON null.
        if (decision == null) {
            PreferenceStore.remove(context, "mail_sdk_sp", key)
            return
        }
        try {
            val json = GsonTools.getGsonInstance().toJson(decision)
            PreferenceStore.putString(context, "mail_sdk_sp", key, json)
        } catch (throwable: Throwable) {
            CMailLogger.logErrorTaggedThrowable("PermissionCacheUtils", "[save] serialize permission cache fail", throwable)
            // Removing the entry on failure keeps an older decision from outliving the one that
            // could not be saved.
            PreferenceStore.remove(context, "mail_sdk_sp", key)
        }
    }

    /**
     * " user1 " becomes conditional_access_permission_user1; null and blank names share one key.
     */
    @JvmStatic
    fun buildCacheKey(accountName: String?): String =
        "conditional_access_permission_${accountName?.trim() ?: ""}"
}
