/*
 * Keeps each account's gray switches as a string-to-string map in memory, filled on first read
 * from that account's stored preferences and answered as booleans. Reads go through getGrayValue,
 * which loads the cache under a class lock when the account is missing. putConfig merges new
 * values only into an account already in the cache, and removeConfig drops it so the next read
 * loads from preferences again. isGrayEnabled turns the stored text into a Boolean, and the two
 * feature helpers call it with fixed keys and defaults.
 */
package app.mail.support

import com.alibaba.alimei.restfulapi.utils.CollectionUtils
import com.alibaba.alimei.sdk.gray.GeneralGrayKey

import app.log3.CMailLogger
import app.util4.PreferenceStore
import app.account4.MailFacade

import java.util.concurrent.ConcurrentHashMap

/**
 * 通用灰度配置帮助类：缓存账号的灰度配置 Map
 *
 * 【中文注释】通用灰度配置帮助类：
 * 缓存账号的灰度配置 Map，提供灰度 key 判断、配置存取、
 * 特定功能开关查询（溢出修复、共享通讯录等）
 */
object GeneralGrayConfigHelper {
    /**
     * Keyed by login name; an update swaps in a new map rather than changing the stored one.
     */
    private val configCache: ConcurrentHashMap<String, Map<String, String>> =
        ConcurrentHashMap()

    // Loads the account's stored gray config into the cache on first access.
    @JvmStatic
    private fun getGrayValue(loginName: String?, key: GeneralGrayKey): String {
        return loginName?.let {
            val config = configCache[it]?.toMutableMap()
            if (config != null) {
                config[key.key] ?: ""
            } else {
                // Second lookup under the lock, so only the first thread to miss reads
                // preferences; later threads find the map it stored.
                synchronized(GeneralGrayConfigHelper::class.java) {
                    val innerConfig = configCache[it]?.toMutableMap()
                    if (innerConfig != null) {
                        innerConfig[key.key] ?: ""
                    } else {
                        val confSp = PreferenceStore.getAllPrefs(
                            MailFacade.getContext(),
                            getGrayKeysStorageKey(it)
                        )
                        if (confSp != null) {
                            @Suppress("UNCHECKED_CAST")
                            configCache[it] = confSp as Map<String, String>
                        } else {
                            // An account with no stored preferences gets an empty map, so every
                            // key returns "" and preferences are not read again until
                            // removeConfig.
                            configCache[it] = mutableMapOf()
                        }
                        configCache[it]?.toMutableMap()?.get(key.key) ?: ""
                    }
                }
            }
        } ?: ""
    }

    /**
     * Preference file name per account, e.g. "acct" gives "acct_alimail_gray_keys".
     */
    fun getGrayKeysStorageKey(accountName: String): String {
        return "${accountName}_alimail_gray_keys"
    }

    @JvmStatic
    fun putConfig(loginName: String?, config: Map<String, String>?) {
        // A null or empty config returns without touching the cache.
        if (config == null || CollectionUtils.isEmpty(config)) {
            return
        }
        try {
            loginName?.let {
                var cached = configCache[it]
                // Compare-and-replace loop: if another thread changes the entry between the read
                // and replace, it rereads and retries. With `+`, values in config override cached
                // ones with the same key. If the account is not cached, the loop never runs and
                // nothing is stored.
                while (cached != null && !configCache.replace(it, cached, cached + config)) {
                    cached = configCache[it]
                }
            }
        } catch (e: Throwable) {
            CMailLogger.logErrorThrowable("GeneralGrayConfigHelper", e)
        }
    }

    @JvmStatic
    fun removeConfig(loginName: String?) {
        loginName?.let {
            // The next getGrayValue for this account reloads from preferences.
            configCache.remove(it)
        }
    }

    @JvmStatic
    fun isGrayEnabled(
        loginName: String?,
        key: GeneralGrayKey,
        defaultValue: Boolean
    ): Boolean {
        return loginName?.let {
            val grayValue = getGrayValue(loginName, key)
            // Only the exact strings "true" and "false" count; "", "TRUE" or "1" give
            // defaultValue.
            when (grayValue) {
                "true" -> true
                "false" -> false
                else -> defaultValue
            }
        } ?: defaultValue
    }

    @JvmStatic
    fun isOverflowFixEnabled(loginName: String?): Boolean {
        // The key is a disable flag, so the result is inverted: a missing key gives false, which
        // makes the fix enabled.
        return isGrayEnabled(loginName, GeneralGrayKey.MAIL_FIX_OVERFLOW_DISABLE, false).not()
    }

    @JvmStatic
    fun isSharedContactsEnabled(loginName: String?): Boolean {
        return isGrayEnabled(loginName, GeneralGrayKey.SHARED_CONTACTS_GRAY_KEY, false)
    }
}
