/*
 * Answers per-account feature questions from a cache of string settings, keyed first by account
 * name and then by CustomFeatureType.type. The first lookup for an account loads its domain record
 * through DomainDataSourceImpl. It merges the record's server version and OAuth flag into the
 * record's custom settings and caches the result until invalideConfig removes it. getStringConfig
 * turns missing or empty values into a caller default, and isFeatureEnable parses exact
 * "true"/"false" text. The version-gated checks compare the cached server version against a
 * ServerVersion minimum. Every method first hands its call to `$ipChange` when
 * AndroidInstantRuntime.support accepts it for that method's key.
 */
package com.alibaba.alimei.restfulapi.domain

import android.text.TextUtils
import com.alibaba.alimei.restfulapi.support.ARFLogger
import app.util4.FileTypes
import com.alibaba.alimei.restfulapi.utils.StringUtils
import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap
import app.util5.VersionComparator

object CustomFeatureConfigHelper {

    @Transient
    private var `$ipChange`: IpChange? = null

    private const val TAG = "CustomFeatureConfigHelper"

    /**
     * Maps an account name to that account's settings, keyed by type strings. Entries are written
     * only inside getFeatureConfig's synchronized block, while reads and invalideConfig's removal
     * take no lock.
     */
    private val customFeatureConfig = ConcurrentHashMap<String, Map<String, String>>()

    @JvmStatic
    private fun getFeatureConfig(accountName: String?, configType: CustomFeatureType): String {
        val ipChange = `$ipChange`
        return if (AndroidInstantRuntime.support(ipChange, "1516586632")) {
            ipChange!!.`ipc$dispatch`("1516586632", arrayOf(accountName, configType)) as String
        } else {
            if (accountName != null) {
                var featureConfig: Map<String, String>?
                featureConfig = customFeatureConfig[accountName]
                // toMutableMap works on a private copy, so reads below never touch the cached map
                // itself.
                featureConfig = featureConfig?.toMutableMap()
                return if (featureConfig != null) {
                    featureConfig[configType.type] ?: ""
                } else {
                    synchronized(CustomFeatureConfigHelper::class.java) {
                        featureConfig = customFeatureConfig[accountName]
                        featureConfig = featureConfig?.toMutableMap()
                        if (featureConfig != null) {
                            featureConfig!![configType.type] ?: ""
                        } else {
                            // Reached only when the account was never loaded or was invalidated;
                            // this branch is the single place the cache is filled.
                            val registResultModel: Domains? = DomainDataSourceImpl.getInstance().queryDomainsInfoV2(accountName)
                            if (null != registResultModel) {
                                //域名表中数据
                                val domainMap = registResultModel.customFeatureConfig?.toMutableMap() ?: LinkedHashMap()
                                // The record's custom settings are copied first, then
                                // SERVER_VERSION and OAUTH_LOGIN_ENABLE are written over any
                                // same-named entries. As a result, the version gates and
                                // isOAuthLoginEnable read the record's own fields.
                                domainMap.put(CustomFeatureType.SERVER_VERSION.type, registResultModel.serverVersion)
                                domainMap.put(CustomFeatureType.OAUTH_LOGIN_ENABLE.type, registResultModel.isOAuthLoginEnable.toString())
                                customFeatureConfig[accountName!!] = domainMap
                            } else {
                                // With no record, an empty map is still cached. Later calls for
                                // this account then return an empty string without querying again
                                // until invalideConfig clears it.
                                customFeatureConfig[accountName!!] = LinkedHashMap()
                            }
                            featureConfig = customFeatureConfig[accountName]
                            featureConfig = featureConfig?.toMutableMap()
                            // Reads back the entry just stored; an absent key becomes an empty
                            // string rather than null.
                            var domains = featureConfig?.get(configType.type)
                            if (domains == null) {
                                domains = ""
                            }
                            domains
                        }
                    }
                }
            }
            // A null account name skips both the cache and the query.
            return ""
        }
    }

    @JvmStatic
    fun isAccountLoginHistoryEnable(accountName: String?): Boolean {
        val ipChange = `$ipChange`
        return if (AndroidInstantRuntime.support(ipChange, "-1170995697")) {
            ipChange!!.`ipc$dispatch`("-1170995697", arrayOf(accountName)) as Boolean
        } else {
            val version = getStringConfig(accountName, CustomFeatureType.SERVER_VERSION, "")
            when {
                TextUtils.isEmpty(version) -> false
                VersionComparator.compareVersions(version, ServerVersion.VERSION_13_2_0.version) < 0 -> {
                    ARFLogger.e(TAG, StringUtils.getAppendString("isAccountLoginHistoryEnable false server version: ", version))
                    false
                }
                else -> true
            }
        }
    }

    @JvmStatic
    fun isAttachSupport(accountName: String?, fileName: String): Boolean {
        val ipChange = `$ipChange`
        return if (AndroidInstantRuntime.support(ipChange, "-2108046262")) {
            ipChange!!.`ipc$dispatch`("-2108046262", arrayOf(accountName, fileName)) as Boolean
        } else {
            isAttachSupport(accountName, fileName, true)
        }
    }

    @JvmStatic
    fun isCalendarBusyEnable(accountName: String?): Boolean {
        val ipChange = `$ipChange`
        return if (AndroidInstantRuntime.support(ipChange, "-1422573342")) {
            ipChange!!.`ipc$dispatch`("-1422573342", arrayOf(accountName)) as Boolean
        } else {
            val version = getStringConfig(accountName, CustomFeatureType.SERVER_VERSION, "")
            when {
                TextUtils.isEmpty(version) -> false
                VersionComparator.compareVersions(version, ServerVersion.VERSION_13_2_0.version) < 0 -> {
                    ARFLogger.e(TAG, StringUtils.getAppendString("isAccountLoginHistoryEnable false server version: ", version))
                    false
                }
                else -> true
            }
        }
    }

    @JvmStatic
    fun isDndSettingEnable(accountName: String?): Boolean {
        val ipChange = `$ipChange`
        return if (AndroidInstantRuntime.support(ipChange, "639970883")) {
            ipChange!!.`ipc$dispatch`("639970883", arrayOf(accountName)) as Boolean
        } else {
            val version = getStringConfig(accountName, CustomFeatureType.SERVER_VERSION, "")
            when {
                TextUtils.isEmpty(version) -> false
                VersionComparator.compareVersions(version, ServerVersion.VERSION_13_5_0.version) < 0 -> {
                    ARFLogger.e(TAG, StringUtils.getAppendString("isDnsSettingEnable false server version: ", version))
                    false
                }
                else -> true
            }
        }
    }

    @JvmStatic
    fun isFeatureEnable(accountName: String?, type: CustomFeatureType, defValue: Boolean): Boolean {
        val ipChange = `$ipChange`
        return if (AndroidInstantRuntime.support(ipChange, "-1446125741")) {
            ipChange!!.`ipc$dispatch`("-1446125741", arrayOf(accountName, type, defValue)) as Boolean
        } else {
            if (accountName == null) {
                return defValue
            }
            val valueStr = getFeatureConfig(accountName, type)
            when (valueStr) {
                "true" -> true
                "false" -> false
                else -> defValue
            }
        }
    }

    @JvmStatic
    fun isMailQuarantineEnable(accountName: String?): Boolean {
        val ipChange = `$ipChange`
        return if (AndroidInstantRuntime.support(ipChange, "-1492802316")) {
            ipChange!!.`ipc$dispatch`("-1492802316", arrayOf(accountName)) as Boolean
        } else {
            val version = getStringConfig(accountName, CustomFeatureType.SERVER_VERSION, "")
            when {
                TextUtils.isEmpty(version) -> false
                VersionComparator.compareVersions(version, ServerVersion.VERSION_13_5_0.version) < 0 -> {
                    ARFLogger.e(TAG, StringUtils.getAppendString("isMailIsolateEnable false server version: ", version))
                    false
                }
                else -> true
            }
        }
    }

    @JvmStatic
    fun isNewOrgContactsEnable(accountName: String?): Boolean {
        val ipChange = `$ipChange`
        return if (AndroidInstantRuntime.support(ipChange, "390573922")) {
            ipChange!!.`ipc$dispatch`("390573922", arrayOf(accountName)) as Boolean
        } else {
            val version = getStringConfig(accountName, CustomFeatureType.SERVER_VERSION, "")
            when {
                TextUtils.isEmpty(version) -> false
                VersionComparator.compareVersions(version, ServerVersion.VERSION_13_2_0.version) < 0 -> {
                    ARFLogger.e(TAG, StringUtils.getAppendString("isNewOrgContactsEnable false server version: ", version))
                    false
                }
                else -> true
            }
        }
    }

    @JvmStatic
    fun isOAuthLoginEnable(accountName: String?): Boolean {
        val ipChange = `$ipChange`
        return if (AndroidInstantRuntime.support(ipChange, "-738519641")) {
            ipChange!!.`ipc$dispatch`("-738519641", arrayOf(accountName)) as Boolean
        } else {
            val version = getStringConfig(accountName, CustomFeatureType.SERVER_VERSION, "")
            when {
                TextUtils.isEmpty(version) -> false
                VersionComparator.compareVersions(version, ServerVersion.VERSION_13_0_2.version) < 0 -> {
                    ARFLogger.e(TAG, StringUtils.getAppendString("isOAuthLoginEnable false server version: ", version))
                    false
                }
                else -> {
                    // This entry comes from the domain record's isOAuthLoginEnable via toString in
                    // getFeatureConfig, so it decides the result only when that text is exactly
                    // "true" or "false".
                    isFeatureEnable(accountName, CustomFeatureType.OAUTH_LOGIN_ENABLE, false)
                }
            }
        }
    }

    @JvmStatic
    fun isSupportAuthApiRollOff(accountName: String?): Boolean = if (AndroidInstantRuntime.support(`$ipChange`, "-998724677")) {
        `$ipChange`!!.`ipc$dispatch`("-998724677", arrayOf(accountName)) as Boolean
    } else {
        val version = getStringConfig(accountName, CustomFeatureType.SERVER_VERSION, "")
        when {
            TextUtils.isEmpty(version) -> false
            VersionComparator.compareVersions(version, ServerVersion.VERSION_13_0_0.version) < 0 -> {
                ARFLogger.e(TAG, StringUtils.getAppendString("isSupportAuthApiRollOff false server version: ", version))
                false
            }
            else -> true
        }
    }

    @JvmStatic
    fun isSupportGetAutoLoginTokenV2(accountName: String?): Boolean {
        val ipChange = `$ipChange`
        return if (AndroidInstantRuntime.support(ipChange, "1542777466")) {
            ipChange!!.`ipc$dispatch`("1542777466", arrayOf(accountName)) as Boolean
        } else {
            val version = getStringConfig(accountName, CustomFeatureType.SERVER_VERSION, "")
            when {
                TextUtils.isEmpty(version) -> false
                VersionComparator.compareVersions(version, ServerVersion.VERSION_13_1_0.version) < 0 -> {
                    ARFLogger.e(TAG, StringUtils.getAppendString("isSupportGetAutoLoginTokenV2 false server version: ", version))
                    false
                }
                else -> true
            }
        }
    }

    fun getStringConfig(accountName: String?, type: CustomFeatureType, defaultValue: String): String {
        val ipChange = `$ipChange`
        return if (AndroidInstantRuntime.support(ipChange, "-393250837")) {
            ipChange!!.`ipc$dispatch`("-393250837", arrayOf(this, accountName, type, defaultValue)) as String
        } else {
            if (accountName != null) {
                val value = getFeatureConfig(accountName, type)
                if (value.isNotEmpty()) {
                    return value
                }
            }
            return defaultValue
        }
    }

    @JvmStatic
    fun isAttachSupport(accountName: String?, fileName: String, defValue: Boolean): Boolean {
        val ipChange = `$ipChange`
        return if (AndroidInstantRuntime.support(ipChange, "-924879022")) {
            ipChange!!.`ipc$dispatch`("-924879022", arrayOf(accountName, fileName, defValue)) as Boolean
        } else {
            val configValue = getStringConfig(accountName, CustomFeatureType.UNSUPPORT_ATTACH_SUFFIX, "")
            if (TextUtils.isEmpty(configValue)) {
                return defValue
            }

            try {
                // When getFileExtension yields null or an empty string, there is nothing to
                // compare, so the fallback applies.
                val suffixName = FileTypes.getFileExtension(fileName) ?: return defValue
                if (TextUtils.isEmpty(suffixName)) {
                    return defValue
                }
                // Example: with the list "exe, BAT" and an extension of "bat", the entry " BAT"
                // trims to "BAT", matches ignoring case, and returns false.
                val attachArray = configValue.split(",")
                for (attach in attachArray) {
                    if (attach.trim().equals(suffixName, true)) {
                        return false
                    }
                }
            } catch (t: Throwable) {
                // A failure is logged and treated as no match, so the method returns defValue.
                ARFLogger.e(TAG, t)
            }
            return defValue
        }
    }

    @JvmStatic
    fun canAttachOpenedWithOtherApp(accountName: String?): Boolean {
        val ipChange = `$ipChange`
        return if (AndroidInstantRuntime.support(ipChange, "1218302955")) {
            ipChange!!.`ipc$dispatch`("1218302955", arrayOf(accountName)) as Boolean
        } else {
            isFeatureEnable(accountName, CustomFeatureType.CAN_ATTACH_OPENED_WITH_OTHER_APP, true)
        }
    }

    @JvmStatic
    fun canAttachShowOnMailList(accountName: String?): Boolean {
        val ipChange = `$ipChange`
        return if (AndroidInstantRuntime.support(ipChange, "449998490")) {
            ipChange!!.`ipc$dispatch`("449998490", arrayOf(accountName)) as Boolean
        } else {
            isFeatureEnable(accountName, CustomFeatureType.CAN_ATTACH_SHOW_ON_MAIL_LIST, true)
        }
    }

    @JvmStatic
    fun canE2EEptMailAttachForward(accountName: String?): Boolean {
        val ipChange = `$ipChange`
        return if (AndroidInstantRuntime.support(ipChange, "-1077251874")) {
            ipChange!!.`ipc$dispatch`("-1077251874", arrayOf(accountName)) as Boolean
        } else {
            // A stored "true" allows forwarding attachments. With no entry or a null account,
            // forwarding is forbidden.
            isFeatureEnable(accountName, CustomFeatureType.CAN_E2E_EPT_MAIL_ATTACH_FORWARD, false)
        }
    }

    @JvmStatic
    fun canE2EEptMailForward(accountName: String?): Boolean {
        val ipChange = `$ipChange`
        return if (AndroidInstantRuntime.support(ipChange, "-652449735")) {
            ipChange!!.`ipc$dispatch`("-652449735", arrayOf(accountName)) as Boolean
        } else {
            //E2E邮件是否可转发，默认禁止
            isFeatureEnable(accountName, CustomFeatureType.CAN_E2E_EPT_MAIL_FORWARD, false)
        }
    }

    @JvmStatic
    fun canShowWaterMark(accountName: String?): Boolean {
        val ipChange = `$ipChange`
        return if (AndroidInstantRuntime.support(ipChange, "1203158447")) {
            ipChange!!.`ipc$dispatch`("1203158447", arrayOf(accountName)) as Boolean
        } else {
            // Defaults to false, so the watermark shows only when the entry is exactly "true".
            isFeatureEnable(accountName, CustomFeatureType.CAN_SHOW_WATER_MARK, false)
        }
    }

    @JvmStatic
    fun canSwitchLoginMode(accountName: String?): Boolean {
        val ipChange = `$ipChange`
        return if (AndroidInstantRuntime.support(ipChange, "393075646")) {
            ipChange!!.`ipc$dispatch`("393075646", arrayOf(accountName)) as Boolean
        } else {
            // Defaults to false; only a stored "true" allows switching login mode.
            isFeatureEnable(accountName, CustomFeatureType.ALLOW_SWITCH_LOGIN_MODE, false)
        }
    }

    @JvmStatic
    fun getFeedbackMail(accountName: String?, defaultValue: String): String {
        val ipChange = `$ipChange`
        return if (AndroidInstantRuntime.support(ipChange, "-1383957588")) {
            ipChange!!.`ipc$dispatch`("-1383957588", arrayOf(accountName, defaultValue)) as String
        } else {
            getStringConfig(accountName, CustomFeatureType.FEEDBACK_MAIL, defaultValue)
        }
    }

    @JvmStatic
    fun getOlyServerUrl(accountName: String?, defaultValue: String): String {
        val ipChange = `$ipChange`
        return if (AndroidInstantRuntime.support(ipChange, "-1517134560")) {
            ipChange!!.`ipc$dispatch`("-1517134560", arrayOf(accountName, defaultValue)) as String
        } else {
            getStringConfig(accountName, CustomFeatureType.OLY_SERVER_URL, defaultValue)
        }
    }

    @JvmStatic
    fun getUnsupportAttachSuffix(accountName: String?, defaultValue: String): String {
        val ipChange = `$ipChange`
        return if (AndroidInstantRuntime.support(ipChange, "334716650")) {
            ipChange!!.`ipc$dispatch`("334716650", arrayOf(accountName, defaultValue)) as String
        } else {
            getStringConfig(accountName, CustomFeatureType.UNSUPPORT_ATTACH_SUFFIX, defaultValue)
        }
    }

    @JvmStatic
    fun invalideConfig(accountName: String?) {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "771144178")) {
            ipChange!!.`ipc$dispatch`("771144178", arrayOf(accountName))
        } else {
            if (accountName != null) {
                customFeatureConfig.remove(accountName)
            }
        }
    }

    @JvmStatic
    fun isAlibabaUser(accountName: String?): Boolean {
        val ipChange = `$ipChange`
        return if (AndroidInstantRuntime.support(ipChange, "724813795")) {
            ipChange!!.`ipc$dispatch`("724813795", arrayOf(accountName)) as Boolean
        } else {
            isFeatureEnable(accountName, CustomFeatureType.IS_ALIABABA_USER, false)
        }
    }

    @JvmStatic
    fun isBigAttachmentEnable(accountName: String?): Boolean {
        val ipChange = `$ipChange`
        return if (AndroidInstantRuntime.support(ipChange, "1661541860")) {
            ipChange!!.`ipc$dispatch`("1661541860", arrayOf(accountName)) as Boolean
        } else {
            !isFeatureEnable(accountName, CustomFeatureType.IS_END_TO_END_ENCRYPTION, false)
        }
    }

    @JvmStatic
    fun isEnd2EndEncryptEnable(accountName: String?): Boolean {
        val ipChange = `$ipChange`
        return if (AndroidInstantRuntime.support(ipChange, "-354175080")) {
            ipChange!!.`ipc$dispatch`("-354175080", arrayOf(accountName)) as Boolean
        } else {
            isFeatureEnable(accountName, CustomFeatureType.IS_END_TO_END_ENCRYPTION, false)
        }
    }
}
