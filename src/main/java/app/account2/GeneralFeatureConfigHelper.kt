/*
 * Answers per-account feature questions such as watermarking, attachment preview types, S/MIME,
 * copy and snapshot bans, and server version gates, using a string-to-string flag map cached in
 * memory for each account. cacheFeatures merges incoming flags into that cache. getFeatureValue
 * reads through loadFeatureValue, which on a miss loads the account's persisted prefs under the
 * class lock and caches them, or caches an empty map if there are none. clearFeatures drops an
 * account's entry, so its next read reloads from prefs. Several checks first compare the server
 * version from CustomFeatureConfigHelper against a fixed threshold.
 */
package app.account2

import android.text.TextUtils
import app.account.api.FrameworkFacade
import app.log3.CMailLogger
import app.util4.GsonProvider
import app.util4.PreferenceStore
import app.util5.VersionComparator
import com.alibaba.alimei.restfulapi.domain.CustomFeatureConfigHelper
import com.alibaba.alimei.restfulapi.domain.CustomFeatureType
import com.alibaba.alimei.restfulapi.domain.ServerVersion
import com.alibaba.alimei.restfulapi.support.ARFLogger
import com.alibaba.alimei.restfulapi.utils.CollectionUtils
import com.alibaba.alimei.restfulapi.utils.StringUtils
import com.alibaba.alimei.sdk.feature.GeneralFeatureKey
import com.google.gson.reflect.TypeToken
import java.util.ConcurrentModificationException
import java.util.concurrent.ConcurrentHashMap

object GeneralFeatureConfigHelper {
    private const val TAG = "GeneralFeatureConfigHelper"

    /**
     * Keyed by account name, mapping feature key strings to their values. Entries are replaced
     * with new maps rather than changed in place, and readers take a copy through copyFeatureMap.
     */
    private val cache = ConcurrentHashMap<String, Map<String, String>>()

    /**
     * Both flags must read "true". For example, WATER_MARK_ENABLE "true" with the org flag missing
     * falls back to "false", so the result is false. toBoolean accepts only "true", ignoring case,
     * so any other text is false.
     */
    @JvmStatic
    fun isWaterMarkEnable(accountName: String?): Boolean {
        val waterMarkEnable = getFeatureValue(accountName, GeneralFeatureKey.WATER_MARK_ENABLE, "false").toBoolean()
        if (waterMarkEnable) {
            val waterMarkAvailableFromOrg = getFeatureValue(accountName, GeneralFeatureKey.WATER_MARK_AVAILABLE_FROM_ORG, "false").toBoolean()
            CMailLogger.logInfoTagged(
                TAG,
                "isWaterMarkEnable ${GeneralFeatureKey.WATER_MARK_AVAILABLE_FROM_ORG.key}: $waterMarkAvailableFromOrg")
            return waterMarkAvailableFromOrg
        }

        CMailLogger.logInfoTagged(TAG, "isWaterMarkEnable: $waterMarkEnable")
        return waterMarkEnable
    }

    @JvmStatic
    fun getWaterMarkConfig(accountName: String?): String {
        return getFeatureValue(accountName, GeneralFeatureKey.WATER_MARK_CONFIG, "")
    }

    /**
     * 大附件支持
     */
    @JvmStatic
    fun isBigAttachmentEnable(accountName: String?): Boolean {
        val featureKey = GeneralFeatureKey.BIG_ATTACHMENT_ENABLE
        // The default is "true", so an account with no stored value for this key is treated as
        // enabled.
        val enable = getFeatureValue(accountName, featureKey, "true").toBoolean()
        CMailLogger.logInfoTagged(TAG, "isBigAttachmentEnable: $enable")
        return enable
    }

    /**
     * 在线预览支持的附件类型
     */
    @JvmStatic
    fun isSupportOnlinePreview(accountName: String?, attachType: String?): Boolean? {
        // Returns null, not false, when support cannot be decided: the server version is empty or
        // lower than 13.6.0. Exactly 13.6.0 passes, since only a result below 0 rejects it.
        val serverVersion = CustomFeatureConfigHelper.getStringConfig(accountName, CustomFeatureType.SERVER_VERSION, "")
        if (TextUtils.isEmpty(serverVersion)) {
            return null
        }

        if (VersionComparator.compareVersions(serverVersion, ServerVersion.VERSION_13_6_0.version) < 0) {
            ARFLogger.e(TAG, StringUtils.getAppendString("[isSupportOnlinePreview] false server version: ", serverVersion))
            return null
        }
        val result = getFeatureValue(accountName, GeneralFeatureKey.SUPPORT_PREVIEW_ATTACH_TYPES, "")
        if (TextUtils.isEmpty(result)) {
            CMailLogger.logErrorTagged(TAG, "[isSupportOnlinePreview] supportFeatureValue: $result return")
            return false
        }

        // The stored value is parsed as a JSON string array. For example, ["pdf","doc"] with
        // attachType "pdf" gives true, while "PDF" or a null attachType gives false, because
        // contains matches exactly.
        val type = object : TypeToken<ArrayList<String>>() {}.type
        val list: List<String>? = GsonProvider.getGson().fromJson(result, type)
        if (CollectionUtils.isEmpty(list)) {
            return false
        }
        return list != null && list.contains(attachType)
    }

    /**
     * 企业通讯录
     */
    @JvmStatic
    fun isOrgContactsEnable(accountName: String?): Boolean {
        // Like big attachments, this key defaults to enabled when nothing is stored.
        val enable = getFeatureValue(accountName, GeneralFeatureKey.ORG_CONTACTS_ENABLE, "true").toBoolean()
        CMailLogger.logInfoTagged(TAG, "isOrgContactsEnable: $enable")
        return enable
    }

    @JvmStatic
    fun isTranslationEnable(accountName: String?): Boolean {
        val enable = getFeatureValue(accountName, GeneralFeatureKey.TRANSLATE_ENABLE, "false").toBoolean()
        CMailLogger.logInfoTagged(TAG, "isTranslationEnable: $enable")
        return enable
    }

    @JvmStatic
    fun isSmimeEnable(accountName: String?): Boolean {
        // Same two-flag rule as isWaterMarkEnable. When the first flag is off, the method returns
        // false directly.
        val smimeEnable = getFeatureValue(accountName, GeneralFeatureKey.SMIME_AVAILABLE, "false").toBoolean()
        if (smimeEnable) {
            val smimeAvailableFromOrg = getFeatureValue(accountName, GeneralFeatureKey.SMIME_AVAILABLE_FROM_ORG, "false").toBoolean()
            CMailLogger.logInfoTagged(
                TAG,
                "isSimeEnable ${GeneralFeatureKey.SMIME_AVAILABLE_FROM_ORG.key}: $smimeAvailableFromOrg")
            return smimeAvailableFromOrg
        }

        CMailLogger.logInfoTagged(TAG, "isSimeEnable: $smimeEnable")
        return false
    }

    /**
     * 支持邮件审计
     */
    @JvmStatic
    fun isSupportMailAudit(accountName: String?): Boolean {
        val currentVersion = CustomFeatureConfigHelper.getStringConfig(accountName, CustomFeatureType.SERVER_VERSION, "")
        // The version gate includes 13.6.0 itself. A null data store or an unknown account yields
        // false.
        if (VersionComparator.compareVersions(currentVersion, ServerVersion.VERSION_13_6_0.version) >= 0) {
            return FrameworkFacade.getDataStore()?.queryAccount(accountName)?.isCompanyAccount ?: false
        }

        ARFLogger.e(TAG, StringUtils.getAppendString("[isSupportMailAudit] false server version: ", currentVersion))
        return false
    }

    /**
     * 是否支持隐形水印
     */
    fun isAlibabaInvisibleWaterMarkEnable(accountName: String?): Boolean {
        // Returns the flag unchanged and logs only the false case. Unlike its neighbours, this
        // method has no @JvmStatic.
        val alibabaInvisibleWaterMarkEnable = getFeatureValue(accountName,
                GeneralFeatureKey.ALIBABA_ALLOW_INVISIBLE_WATERMARK, "false").toBoolean()
        if (!alibabaInvisibleWaterMarkEnable) {
            CMailLogger.logInfoTagged(TAG, "isAlibabaInvisableWaterMarkEnable: $alibabaInvisibleWaterMarkEnable")
            return false
        }
        return true
    }

    @JvmStatic
    fun isForbiddenCopy(accountName: String?): Boolean {
        val currentVersion = CustomFeatureConfigHelper.getStringConfig(accountName, CustomFeatureType.SERVER_VERSION, "")
        // Since `<= 0` rejects equality, the server must be strictly newer than 26.4.0. A server
        // at exactly 26.4.0 gets false here, even though isServerVersionAtLeast26_4_0 returns true
        // for it.
        if (VersionComparator.compareVersions(currentVersion, ServerVersion.VERSION_26_4_0.version) <= 0) {
            ARFLogger.e(TAG, StringUtils.getAppendString("[isForbiddenCopy] false server version: ", currentVersion))
            return false
        }

        return getFeatureValue(accountName, GeneralFeatureKey.FORBIDDEN_COPY, "false").toBoolean()
    }

    @JvmStatic
    fun isForbiddenSnapshot(accountName: String?): Boolean {
        val currentVersion = CustomFeatureConfigHelper.getStringConfig(accountName, CustomFeatureType.SERVER_VERSION, "")
        // Same strict "newer than 26.4.0" gate as isForbiddenCopy.
        if (VersionComparator.compareVersions(currentVersion, ServerVersion.VERSION_26_4_0.version) <= 0) {
            ARFLogger.e(TAG, StringUtils.getAppendString("[isForbiddenSnapshot] false server version: ", currentVersion))
            return false
        }

        return getFeatureValue(accountName, GeneralFeatureKey.FORBIDDEN_SNAPSHOT, "false").toBoolean()
    }

    /**
     * 是否是低版本服务器
     */
    @JvmStatic
    fun isLegacyServer(accountName: String?): Boolean {
        val currentVersion = CustomFeatureConfigHelper.getStringConfig(accountName, CustomFeatureType.SERVER_VERSION, "")
        // Uses `<= 0`, so a server at exactly 13.6.0 counts as legacy here, while
        // isSupportOnlinePreview and isSupportMailAudit accept that same version.
        return VersionComparator.compareVersions(currentVersion, ServerVersion.VERSION_13_6_0.version) <= 0
    }

    /**
     * 服务器版本是否不低于 26.4.0
     */
    @JvmStatic
    fun isServerVersionAtLeast26_4_0(accountName: String?): Boolean {
        val currentVersion = CustomFeatureConfigHelper.getStringConfig(accountName, CustomFeatureType.SERVER_VERSION, "")
        // Uses `>= 0`, so 26.4.0 itself qualifies.
        return VersionComparator.compareVersions(currentVersion, ServerVersion.VERSION_26_4_0.version) >= 0
    }

    @JvmStatic
    fun getFeatureValue(accountName: String?, key: GeneralFeatureKey, defaultValue: String): String {
        // A stored empty string counts the same as a missing key, and both return defaultValue. A
        // null account skips the cache entirely.
        if (accountName != null) {
            val value = loadFeatureValue(accountName, key)
            if (!value.isNullOrEmpty()) {
                return value
            }
        }

        return defaultValue
    }

    @JvmStatic
    fun cacheFeatures(accountName: String?, features: Map<String, String>?) {
        // Null or empty input and a null account leave the cache untouched. This method updates
        // only memory and writes nothing to the persisted prefs.
        if (features == null || CollectionUtils.isEmpty(features)) {
            return
        }
        if (accountName != null) {
            try {
                // An existing map is merged into a new copy, and new keys override old ones. Any
                // throw during the merge is logged and these features are dropped.
                synchronized(GeneralFeatureConfigHelper::class.java) {
                    cache[accountName]?.let {
                        cache[accountName] = it + features
                    } ?: run {
                        // The first batch for an account is copied, so later changes to the
                        // caller's map do not reach the cache.
                        cache[accountName] = features.toMap()
                    }
                }
            } catch (e: Throwable) {
                CMailLogger.logErrorThrowable(TAG, e)
            }
        }
    }

    @JvmStatic
    private fun loadFeatureValue(accountName: String?, key: GeneralFeatureKey): String {
        if (accountName == null) {
            return ""
        }

        // Reads go through a snapshot of the cached map. A null snapshot, whether the entry is
        // missing or the copy failed, falls through
        // to the locked path.
        val feature = copyFeatureMap(accountName)
        // Lock-free fast path. A hit returns from the snapshot without taking the class lock.
        if (feature != null) {
            return feature[key.key] ?: ""
        } else {
            synchronized(GeneralFeatureConfigHelper::class.java) {
                // Checks again under the lock, because another thread may have filled the entry
                // while this one waited. Without the recheck, the prefs would be reloaded and the
                // newer map overwritten.
                val feature = copyFeatureMap(accountName)
                if (feature != null) {
                    return feature[key.key] ?: ""
                } else {
                    // Not cached yet: load the persisted feature keys of this account
                    val prefs = PreferenceStore.getAllPrefs(FrameworkFacade.getContext(), getFeatureKeysStorageKey(accountName))
                    if (prefs != null) {
                        // This replaces whatever map is cached for the account. An empty map is
                        // stored when nothing is persisted, so later reads hit the cache instead
                        // of reloading.
                        // The feature keys are written as strings, so every stored value is one.
                        cache[accountName] = prefs as Map<String, String>
                    } else {
                        cache[accountName] = mutableMapOf()
                    }
                    // Reads back through a copy, the same way the other paths do, so the returned
                    // value comes from a snapshot and not from the live map.
                    return copyFeatureMap(accountName)?.get(key.key) ?: ""
                }
            }
        }
    }

    @JvmStatic
    fun clearFeatures(accountName: String?) {
        // After removal, the next read reloads from persisted prefs. Flags merged earlier by
        // cacheFeatures are lost unless they are stored there. This path does not take the class
        // lock.
        if (accountName != null) {
            cache.remove(accountName)
        }
    }

    @JvmStatic
    private fun copyFeatureMap(accountName: String): Map<String, String>? {
        // toMap gives a snapshot, so callers never iterate the shared map. If the copy throws
        // ConcurrentModificationException, null is returned, which sends loadFeatureValue to its
        // locked path.
        return try {
            cache[accountName]?.toMap()
        } catch (e: ConcurrentModificationException) {
            CMailLogger.logErrorTaggedThrowable(TAG, "ConcurrentModificationException when copying feature map for $accountName", e)
            null
        }
    }

    /**
     * Names the prefs file read on a cache miss. For example, account "user" maps to
     * "user_alimail_feature_keys".
     */
    @JvmStatic
    fun getFeatureKeysStorageKey(accountName: String): String = accountName + "_alimail_feature_keys"
}
