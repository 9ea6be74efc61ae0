/*
 * Implements GeneralApi for one account. Each query wraps its work in an AccountCheckRunnable that
 * executeInAnAsyncTask receives together with the caller's callback, and the runnable fills its
 * ApiResult with a value or an AlimeiSdkException. Network-backed calls go through AlimeiResfulApi
 * services with RpcCallback objects: onSuccess stores the value, the exception hooks log and store
 * a wrapped exception, and onPostExecute is left empty. Local queries parse stored switch and
 * feature JSON with Gson, read S/MIME data from the contact and translate datasources, and serve
 * the invisible watermark from a file cache whose age is kept in preferences.
 */
package com.alibaba.alimei.sdk.api.impl

import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import app.account.api.Callback2
import app.account2.GeneralFeatureConfigHelper
import app.log3.AlimeilLogger
import app.log3.CMailLogger
import app.mail.api.DatasourceManager
import app.util4.PreferenceStore
import app.util5.FileExtensionMatcher
import app.util6.MailUtils
import app.util6.PermissionCacheUtils
import app.util6.SwitchConfigPrefs
import com.alibaba.alimei.framework.SDKError
import com.alibaba.alimei.framework.api.AbsApiImpl
import com.alibaba.alimei.framework.api.AccountCheckRunnable
import com.alibaba.alimei.framework.api.ApiResult
import com.alibaba.alimei.framework.exception.AlimeiSdkException
import com.alibaba.alimei.framework.model.UserAccountModel
import com.alibaba.alimei.restfulapi.AlimeiResfulApi
import com.alibaba.alimei.restfulapi.domain.CustomFeatureConfigHelper
import com.alibaba.alimei.restfulapi.exception.NetworkException
import com.alibaba.alimei.restfulapi.exception.ServiceException
import com.alibaba.alimei.restfulapi.request.data.SwitchScopeKey
import com.alibaba.alimei.restfulapi.response.data.InvisibleWaterMarkResponse
import com.alibaba.alimei.restfulapi.response.data.SafeUrlValidateResult
import com.alibaba.alimei.restfulapi.response.data.SwitchScopeResult
import com.alibaba.alimei.restfulapi.response.data.WaterMarkPayload
import com.alibaba.alimei.restfulapi.response.data.gateway.DecisionResult
import com.alibaba.alimei.restfulapi.response.data.smime.CertDetail
import com.alibaba.alimei.restfulapi.response.data.smime.SmimeDecryptMailResult
import com.alibaba.alimei.restfulapi.service.RpcCallback
import com.alibaba.alimei.restfulapi.support.GsonTools
import com.alibaba.alimei.restfulapi.utils.CollectionUtils
import com.alibaba.alimei.sdk.api.GeneralApi
import com.alibaba.alimei.sdk.feature.GeneralFeatureKey
import com.alibaba.alimei.sdk.model.AddressModel
import com.alibaba.alimei.sdk.model.InvisibleWaterMarkModel
import com.alibaba.alimei.sdk.model.SmimeCertDetailModel
import com.alibaba.alimei.sdk.model.UserOrgInfoModel
import com.alibaba.alimei.sdk.model.WaterMarkSwitchScopeModel
import com.alibaba.alimei.sdk.model.feature.FromAllowListModel
import com.alibaba.alimei.sdk.model.feature.LinkAllowListModel
import com.alibaba.alimei.sdk.task.cmmd.SwitchScopeCommand
import com.alibaba.alimei.sdk.task.cmmd.SyncFeaturesCommonad
import com.alibaba.alimei.sdk.task.cmmd.SyncServerGrayKeysCommand
import com.alibaba.alimei.sdk.task.cmmd.SyncSmimeCertListCommand
import contact.ContactDatasource
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ConcurrentHashMap

/**
 * Prefix of the per-account preference key that holds the last successful watermark download time.
 * getInvisibleWaterMark builds the same key inline as this prefix plus the account name.
 */
private const val INVISIBLE_WATERMARK_REQUEST_TIME_KEY = "invisible_watermark_request_time_"
private const val TAG = "GeneralApiImpl"
/**
 * Process-wide record of "accountName:switchKeyValue" strings for which a missing-switch fallback
 * sync was already started. Because it is a concurrent set, add returns true for exactly one
 * caller even when tasks race. Nothing here removes entries, so each account and key falls back at
 * most once per process.
 */
internal val sSwitchScopeFallbackTriggered: MutableSet<String> = ConcurrentHashMap.newKeySet()

class GeneralApiImpl : AbsApiImpl, GeneralApi {
    constructor(accountName: String?) : super(accountName)

    constructor() : this(null)

    // With forceRPC false the answer comes only from PermissionCacheUtils, with no network call,
    // so it is whatever the cache holds for this account. With forceRPC true the gateway decision
    // is requested, and a successful reply refreshes that cache.
    override fun checkAccess(forceRPC: Boolean, callback: Callback2<DecisionResult>?) {
        executeInAnAsyncTask(object : AccountCheckRunnable<DecisionResult>(accountName) {
            override fun handleExecuteResult(result: ApiResult<DecisionResult>?, model: UserAccountModel?) {
                if (!forceRPC) {
                    result?.result = PermissionCacheUtils.getDecision(accountName)
                    return
                }
                val callback = object : RpcCallback<DecisionResult> {
                    override fun onSuccess(value: DecisionResult?) {
                        // The decision is saved before it is assigned, so a non-forced call made
                        // after this success reads the new decision.
                        PermissionCacheUtils.saveDecision(accountName, value)
                        result?.result = value
                    }

                    override fun onPostExecute(value: DecisionResult?) {
                    }

                    override fun onNetworkException(exception: NetworkException?) {
                        CMailLogger.error("GeneralApiImpl", "[onNetworkException] checkAccess exception: $exception")
                        result?.exception = AlimeiSdkException.buildSdkException(exception)
                    }

                    override fun onServiceException(exception: ServiceException?) {
                        CMailLogger.error("GeneralApiImpl", "[onServiceException] checkAccess exception: $exception")
                        result?.exception = AlimeiSdkException.buildSdkException(exception)
                    }
                }
                AlimeiResfulApi.getGeneralService(accountName, false).checkAccess(callback)
            }
        }, callback)
    }

    override fun checkAndDownloadFont() {
        // Intentionally does nothing.
    }

    // Asks the S/MIME service to decrypt the mail with this id. The result is the newId field of
    // the service's reply, not decrypted text, and a null reply yields a null result. Network and
    // service failures become an AlimeiSdkException on the result.
    override fun decryptSmimeMail(mailId: String, callback: Callback2<String>?) {
        executeInAnAsyncTask(object : AccountCheckRunnable<String>(accountName) {
            override fun handleExecuteResult(result: ApiResult<String>?, model: UserAccountModel) {
                val callback = object : RpcCallback<SmimeDecryptMailResult> {
                    override fun onSuccess(value: SmimeDecryptMailResult?) {
                        result?.result = value?.newId
                    }

                    override fun onPostExecute(value: SmimeDecryptMailResult?) {
                    }

                    override fun onNetworkException(exception: NetworkException?) {
                        CMailLogger.error("GeneralApiImpl", "[onNetworkException] obtainContactsCerts exception: $exception")
                        result?.exception = AlimeiSdkException.buildSdkException(exception)
                    }

                    override fun onServiceException(exception: ServiceException?) {
                        CMailLogger.error("GeneralApiImpl", "[onServiceException] obtainContactsCerts exception: $exception")
                        result?.exception = AlimeiSdkException.buildSdkException(exception)
                    }
                }
                AlimeiResfulApi.getSmimeService(accountName, false).decryptMail(mailId, callback)
            }
        },
            callback)
    }

    // Resolves the account's invisible watermark image in three stages. Accounts that are not
    // Alibaba users, or that lack the feature, get a model with hasWaterMark false and no I/O. A
    // cached file younger than 24 hours is read from disk. Otherwise the image is fetched, decoded
    // from Base64, written to the cache file and timestamped. Only the decode-or-write stage and
    // RPC failures report an exception; a failed cache read answers hasWaterMark false instead.
    override fun getInvisibleWaterMark(callback: Callback2<InvisibleWaterMarkModel>?) {
        executeInAnAsyncTask(object : AccountCheckRunnable<InvisibleWaterMarkModel>(accountName) {
            override fun handleExecuteResult(result: ApiResult<InvisibleWaterMarkModel>?, model: UserAccountModel?) {
                // The Alibaba-user check comes first, so the feature flag is only consulted for
                // those accounts. Both misses answer a model rather than null or an exception.
                if (!CustomFeatureConfigHelper.isAlibabaUser(accountName)) {
                    val emptyModel = InvisibleWaterMarkModel()
                    emptyModel.hasWaterMark = false
                    result?.result = emptyModel
                    return
                }
                if (!GeneralFeatureConfigHelper.isAlibabaInvisibleWaterMarkEnable(accountName)) {
                    val emptyModel = InvisibleWaterMarkModel()
                    emptyModel.hasWaterMark = false
                    result?.result = emptyModel
                    return
                }
                
                val appContext = AlimeiResfulApi.getAppContext()
                // The cache sits in the app's private files directory, one file per account:
                // files/invisible_watermark/invisible_watermark_<accountName>.dat.
                val folder = File(appContext.getFilesDir(), "invisible_watermark")
                val file = File(folder, "invisible_watermark_$accountName.dat")
                // Defaults to 0 when no download was ever recorded. The age below then equals the
                // current epoch time, so the cache counts as expired even if a file exists.
                val lastRequestTime = PreferenceStore.getLong(
                    appContext, "mail_sdk_sp",
                    "invisible_watermark_request_time_$accountName", 0L
                )

                // 24 * 60 * 60 * 1000 = 86,400,000 ms. For example, saved at T and read at T + 25
                // h gives 90,000,000 ms, which is over the limit, so the cache is expired; at T +
                // 23 h it is still fresh. A clock set back before T gives a negative age, which
                // counts as fresh.
                val expired = (System.currentTimeMillis() - lastRequestTime) > (24 * 60 * 60 * 1000L)

                if (file.exists() && !expired) {
                    // 缓存命中且未过期，直接从本地读取返回
                    AlimeilLogger.logDebugTagged("GeneralApiImpl", "[getInvisibleWaterMark] cache hit and not expired, return model from cache")
                    // Read errors are not raised to the caller. They answer hasWaterMark false,
                    // and no network request is made in this call.
                    try {
                        val model = InvisibleWaterMarkModel()
                        model.filePath = file.getAbsolutePath()
                        model.waterMarkImageData = file.readBytes()
                        model.hasWaterMark = true
                        result?.result = model
                    } catch (e: Exception) {
                        CMailLogger.error("GeneralApiImpl", "[getInvisibleWaterMark] read cached file failed: $e")
                        val model = InvisibleWaterMarkModel()
                        model.hasWaterMark = false
                        result?.result = model
                    }
                    return
                }

                // After deletion, a request that fails leaves no cache file, so the next call
                // requests again.
                if (file.exists() && expired) {
                    AlimeilLogger.logDebugTagged("GeneralApiImpl", "[getInvisibleWaterMark] cache expired, delete old file and re-request")
                    file.delete()
                }

                val rpcCallback = object : RpcCallback<InvisibleWaterMarkResponse> {
                    override fun onSuccess(value: InvisibleWaterMarkResponse?) {
                        val base64String = value?.data
                        // A missing or empty payload is treated as "no watermark" rather than an
                        // error, and nothing is written or timestamped.
                        if (base64String == null || base64String.isEmpty()) {
                            CMailLogger.error("GeneralApiImpl", "[getInvisibleWaterMark] result is null or empty");
                            val emptyModel = InvisibleWaterMarkModel()
                            emptyModel.hasWaterMark = false
                            result?.result = emptyModel
                            return;
                        }

                        try {
                            // A malformed Base64 string makes decode throw
                            // IllegalArgumentException, which the catch below turns into an
                            // IOError result.
                            val imageData: ByteArray = Base64.decode(value!!.data, Base64.NO_WRAP)

                            // The folder is created only here, so the first successful download
                            // has to create it before writing.
                            if (!folder.exists()) {
                                folder.mkdirs();
                            }

                            FileOutputStream(file).use { fos ->
                                fos.write(imageData)
                            }

                            // The timestamp is stored only after the file write succeeds, so a
                            // failed write never marks the cache as fresh.
                            PreferenceStore.putLong(appContext, "mail_sdk_sp",
                                    "invisible_watermark_request_time_$accountName",
                                    System.currentTimeMillis()
                            )

                            AlimeilLogger.logDebugTagged("GeneralApiImpl", "[getInvisibleWaterMark] file saved: ${file.getAbsolutePath()}")

                            // The decoded bytes are returned directly instead of re-reading the
                            // file just written.
                            val model = InvisibleWaterMarkModel()
                            model.filePath = file.getAbsolutePath()
                            model.waterMarkImageData = imageData
                            model.hasWaterMark = true
                            result?.result = model
                        } catch (e: Exception) {
                            CMailLogger.error("GeneralApiImpl", "[getInvisibleWaterMark] decode or write failed: $e");
                            result?.exception = AlimeiSdkException
                                .buildSdkException(SDKError.IOError, e);
                        }
                    }

                    override fun onPostExecute(value: InvisibleWaterMarkResponse?) {
                    }

                    override fun onNetworkException(exception: NetworkException?) {
                        CMailLogger.error("GeneralApiImpl", "[onNetworkException] getInvisibleWaterMark exception: $exception");
                        result?.exception = AlimeiSdkException
                            .buildSdkException(exception);
                    }

                    override fun onServiceException(exception: ServiceException?) {
                        CMailLogger.error("GeneralApiImpl", "[onServiceException] getInvisibleWaterMark exception: $exception");
                        result?.exception = AlimeiSdkException
                            .buildSdkException(exception);
                    }
                }
                AlimeiResfulApi.getGeneralService(accountName, false).getInvisibleWaterMark(rpcCallback);
            }
        }, callback);
    }

    // An empty or null list answers true on the caller's thread, without starting a task.
    // Otherwise the list goes to isEmailsInAllowList, whose rules then apply.
    override fun isAddressInAllowList(addressList: List<AddressModel>?, callback: Callback2<Boolean>?) {
        if (CollectionUtils.isEmpty(addressList)) {
            CMailLogger.error("GeneralApiImpl", "[isFromInAllowList] addressList empty return true");
            callback?.onSuccess(true)
            return
        }
        // Each AddressModel contributes only its address string, so display names play no part in
        // the match.
        isEmailsInAllowList(addressList?.map { it.address } ?: ArrayList(), callback)
    }

    // Answers in three ways. An empty list gives true at once, on the caller's thread. A missing
    // FROM_ALLOW_LIST feature value gives null. Otherwise the answer is whether the first address
    // matches the configured allow list.
    override fun isEmailsInAllowList(addressList: List<String>?, callback: Callback2<Boolean>?) {
        if (CollectionUtils.isEmpty(addressList)) {
            CMailLogger.error("GeneralApiImpl", "[isFromInAllowList] addressList empty return true");
            callback?.onSuccess(true)
            return
        }

        executeInAnAsyncTask(object : AccountCheckRunnable<Boolean>(accountName) {
            override fun handleExecuteResult(result: ApiResult<Boolean>?, model: UserAccountModel?) {
                val value = GeneralFeatureConfigHelper.getFeatureValue(
                    accountName,
                    GeneralFeatureKey.FROM_ALLOW_LIST, ""
                )
                // The answer here is null, not false, so an unconfigured allow list is reported
                // differently from a rejected address.
                if (TextUtils.isEmpty(value)) {
                    CMailLogger.error("GeneralApiImpl", "[isFromInAllowList] value null")
                    result?.result = null
                    return
                }

                val fromAllowListModel = GsonTools.getGsonInstance()
                    .fromJson(value, FromAllowListModel::class.java)

                // 只检查第一个邮箱地址是否在名单中
                // 如果邮箱列表为空，默认返回 true（允许）
                val result0 = addressList?.firstOrNull()?.let { emailAddress ->
                    val emailDomain = MailUtils.getDomain(emailAddress)

                    // 检查是否匹配自定义域名
                    fromAllowListModel.customDomain?.any { domain ->
                        FileExtensionMatcher.matchesExtension(emailDomain, domain)
                    } == true
                            ||
                            // 检查是否匹配系统账户（忽略大小写）
                            fromAllowListModel.systemAccount?.any { account ->
                                account.equals(emailAddress, ignoreCase = true)
                            } == true
                } ?: true

                result?.result = result0
            }
        }, callback);
    }

    // An empty url answers false on the caller's thread, without a task. Otherwise a missing
    // LINK_ALLOW_LIST value answers null. The answer is true only when the url's host matches a
    // customDomain or systemDomain entry through FileExtensionMatcher.matchesExtension.
    override fun isLinkInAllowList(url: String?, listener: Callback2<Boolean>?) {
        if (TextUtils.isEmpty(url)) {
            CMailLogger.error("GeneralApiImpl", "[isLinkInAllowList] url: $url empty return false");
            listener?.onSuccess(false)
            return
        }
        executeInAnAsyncTask(object : AccountCheckRunnable<Boolean>(accountName) {
            override fun handleExecuteResult(result: ApiResult<Boolean>?, model: UserAccountModel?) {
                val value = GeneralFeatureConfigHelper.getFeatureValue(accountName,
                    GeneralFeatureKey.LINK_ALLOW_LIST, "")

                // Uri.parse does not validate. A bare "example.com" without a scheme parses with a
                // null host and so takes the false branch below.
                val uri = Uri.parse(url)
                // 提取链接的域名部分
                val host = uri.host

                // A URL without a host answers false through the task result. This check
                // runs before the config check, so such links get false even when no allow list is
                // configured.
                if (TextUtils.isEmpty(host)) {
                    CMailLogger.error("GeneralApiImpl", "[isLinkInAllowList] url: $url, host: $host empty return false");
                    result?.result = false
                    return
                }

                if (TextUtils.isEmpty(value)) {
                    CMailLogger.error("GeneralApiImpl", "[isLinkInAllowList] url: $url, host: $host value empty, return null");
                    result?.result = null
                    return
                }
                // The target type is nullable. A null model, like a null domain list, makes both
                // checks below false.
                val model = GsonTools.getGsonInstance().fromJson<LinkAllowListModel?>(
                    value,
                    LinkAllowListModel::class.java
                )
                
                // 检查是否匹配自定义域名或系统域名
                // 如果匹配到 一个则返回有效
                val r = model?.customDomain?.any { customDomain ->
                    FileExtensionMatcher.matchesExtension(host, customDomain)
                } == true || model?.systemDomain?.any { systemDomain ->
                    FileExtensionMatcher.matchesExtension(host, systemDomain)
                } == true

                result?.result = r
            }

        }, listener);
    }

    // Fetches certificates for the given addresses from the S/MIME service. The returned map is
    // passed on with a cast to MutableMap; no entries are added or filtered here. Failures become
    // an AlimeiSdkException on the result.
    override fun obtainContactsCerts(emails: MutableList<String>, callback: Callback2<MutableMap<String, CertDetail>>?) {
        executeInAnAsyncTask(object : AccountCheckRunnable<MutableMap<String, CertDetail>>(accountName) {
            override fun handleExecuteResult(result: ApiResult<MutableMap<String, CertDetail>>?,
                                             model: UserAccountModel) {

                val rpcCallback = object : RpcCallback<Map<String, CertDetail>> {
                    override fun onSuccess(value: Map<String, CertDetail>?) {
                        result?.result = value as MutableMap<String, CertDetail>?
                    }

                    override fun onPostExecute(value: Map<String, CertDetail>?) {
                    }

                    override fun onNetworkException(exception: NetworkException?) {
                        CMailLogger.error("GeneralApiImpl", "[onNetworkException] obtainContactsCerts exception: $exception");
                        result?.exception = AlimeiSdkException
                            .buildSdkException(exception);
                    }

                    override fun onServiceException(exception: ServiceException?) {
                        CMailLogger.error("GeneralApiImpl", "[onServiceException] obtainContactsCerts exception: $exception");
                        result?.exception = AlimeiSdkException
                            .buildSdkException(exception);
                    }
                }
                AlimeiResfulApi.getSmimeService(accountName, false).obtainContactsCerts(emails, rpcCallback);
            }
        }, callback);
    }

    // Reads the stored SK_ATTACHMENT_UPLOAD_ONLY_DINGMAIL_DRIVE switch and parses it into
    // SwitchScopeResult. When nothing is stored the result is left unset and a sync of that switch
    // is started. The shared set's first-add rule allows that sync only once per account and key
    // per process, so later misses just return.
    override fun queryAttachmentUploadOnlyDriveConfig(callback: Callback2<SwitchScopeResult>?) {
        executeInAnAsyncTask(object : AccountCheckRunnable<SwitchScopeResult>(accountName) {
            override fun handleExecuteResult(result: ApiResult<SwitchScopeResult>?, model: UserAccountModel?) {
                val value = SwitchConfigPrefs.getSwitchValue(accountName,
                    SwitchScopeKey.SK_ATTACHMENT_UPLOAD_ONLY_DINGMAIL_DRIVE
                )
                if (TextUtils.isEmpty(value)) {
                    val triggerKey = accountName + ":" +
                            SwitchScopeKey.SK_ATTACHMENT_UPLOAD_ONLY_DINGMAIL_DRIVE.value
                    if (sSwitchScopeFallbackTriggered.add(triggerKey)) {
                        syncSwitchScope(SwitchScopeKey.SK_ATTACHMENT_UPLOAD_ONLY_DINGMAIL_DRIVE)
                    }
                    return
                }
                val model = GsonTools.getGsonInstance()
                    .fromJson(value, SwitchScopeResult::class.java)
                result?.result = model
            }
        }, callback)
    }

    // Reads organisation info from the alarm datasource, passing accountName as both arguments. No
    // network call is made here.
    override fun queryCurUserOrgInfoModel(callback: Callback2<UserOrgInfoModel>?) {
        executeInAnAsyncTask<UserOrgInfoModel>(object : AccountCheckRunnable<UserOrgInfoModel>(
            accountName) {
            override fun handleExecuteResult(result: ApiResult<UserOrgInfoModel>, model: UserAccountModel) {
                result.result = DatasourceManager.getAlarmDatasource()
                    .getUserOrgInfo(accountName, accountName)
            }
        }, callback)
    }

    // Builds a map from each alias of the account's own contact to the certificates stored locally
    // for that alias. With no self contact or no aliases the result is an empty map, not null. If
    // an alias repeats, the last lookup wins.
    override fun querySmimeCertList(callback: Callback2<Map<String, List<SmimeCertDetailModel>>>?) {
        executeInAnAsyncTask(object : AccountCheckRunnable<Map<String, List<SmimeCertDetailModel>>>(accountName) {
            override fun handleExecuteResult(result: ApiResult<Map<String, List<SmimeCertDetailModel>>>?,
                                             model: UserAccountModel) {
                val obtainAliasMap =
                    ContactDatasource.getInstance().queryUserSelfContact(model.getId())
                val smimeCertMap = HashMap<String, List<SmimeCertDetailModel>>()
                if (obtainAliasMap != null && obtainAliasMap.aliases != null) {

                    for (alias in obtainAliasMap.aliases) {
                        smimeCertMap[alias] = DatasourceManager.getTranslateDatasource()
                            .getCertificates(accountName, alias)
                    }
                }
                result?.result = smimeCertMap
            }
        },
            callback)
    }

    // Parses the stored SK_SMIME switch. When none is stored the result stays unset, and unlike
    // queryAttachmentUploadOnlyDriveConfig no sync is started.
    override fun querySmimeSwitchConfig(callback: Callback2<SwitchScopeResult>?) {
        executeInAnAsyncTask(object : AccountCheckRunnable<SwitchScopeResult>(accountName) {
            override fun handleExecuteResult(result: ApiResult<SwitchScopeResult>?, model: UserAccountModel?) {
                val config = SwitchConfigPrefs.getSwitchValue(accountName,
                    SwitchScopeKey.SK_SMIME)
                if (TextUtils.isEmpty(config)) {
                    return
                }
                val resultModel = GsonTools.getGsonInstance().fromJson<SwitchScopeResult?>(config,
                    SwitchScopeResult::class.java)
                result?.result = resultModel
            }
        }, callback)
    }

    // Builds the watermark model from the stored config string; an empty config leaves the result
    // unset. isOn comes from the separate isWaterMarkEnable check, not from the payload, so the
    // display options can be filled in while the watermark is off.
    override fun queryWaterMarkConfig(callback: Callback2<WaterMarkSwitchScopeModel>?) {
        executeInAnAsyncTask(object : AccountCheckRunnable<WaterMarkSwitchScopeModel>(accountName) {
            override fun handleExecuteResult(result: ApiResult<WaterMarkSwitchScopeModel>,
                                             model: UserAccountModel) {
                val config = GeneralFeatureConfigHelper.getWaterMarkConfig(accountName)
                if (TextUtils.isEmpty(config)) {
                    return
                }
                val payload = GsonTools.getGsonInstance().fromJson(config,
                    WaterMarkPayload::class.java)

                val resultModel = WaterMarkSwitchScopeModel()
                resultModel.isOn = GeneralFeatureConfigHelper.isWaterMarkEnable(accountName)
                resultModel.densitity = payload.density
                resultModel.rotation = payload.rotation
                resultModel.showName = payload.showName
                resultModel.showEmployeeId = payload.showEmployeeId
                resultModel.showDepartment = payload.showDepartment
                resultModel.showTime = payload.showTime
                resultModel.customText = payload.customText
                resultModel.showEmail = payload.showEmail
                resultModel.showMobilePhone = payload.showMobilePhone

                result.result = resultModel
            }
        }, callback)
    }

    // Sends one visit report. The result is true on success; on failure only an exception is set,
    // so false is never produced here.
    override fun reportVisit(activity: String, properties: Map<String, String>?, callback: Callback2<Boolean>?) {
        executeInAnAsyncTask(object : AccountCheckRunnable<Boolean>(accountName) {
            override fun handleExecuteResult(result: ApiResult<Boolean>?, model: UserAccountModel?) {
                val rpcCallback = object : RpcCallback<Void> {
                    override fun onSuccess(value: Void?) {
                    result?.result = true
                }

                    override fun onPostExecute(value: Void?) {
                    }

                    override fun onNetworkException(exception: NetworkException?) {
                    CMailLogger.error("GeneralApiImpl", "[onNetworkException] reportVisit exception: $exception")
                    result?.exception = AlimeiSdkException.buildSdkException(exception)
                }

                override fun onServiceException(exception: ServiceException?) {
                    CMailLogger.error("GeneralApiImpl", "[onServiceException] reportVisit exception: $exception")
                    result?.exception = AlimeiSdkException.buildSdkException(exception)
                }
            }
            AlimeiResfulApi.getGeneralService(accountName, false).reportVisit(activity, properties, rpcCallback)
        }
        },
        callback
        )
    }

    // Follows the same reporting pattern as reportVisit and forwards the five strings, in order,
    // to the general service's reportVisitUrl.
    override fun reportVisitUrl(
        email: String,
        url: String,
        itemType: String,
        itemId: String,
        action: String,
        callback: Callback2<Boolean>?,
    ) {
        executeInAnAsyncTask(object : AccountCheckRunnable<Boolean>(accountName) {
            override fun handleExecuteResult(result: ApiResult<Boolean>?, model: UserAccountModel?) {
                val rpcCallback = object : RpcCallback<Void> {
                    override fun onSuccess(value: Void?) {
                    result?.result = true
                }

                    override fun onPostExecute(value: Void?) {
                    }

                    override fun onNetworkException(exception: NetworkException?) {
                    CMailLogger.error("GeneralApiImpl", "[onNetworkException] reportVisitUrl exception: $exception")
                    result?.exception = AlimeiSdkException.buildSdkException(exception)
                }

                override fun onServiceException(exception: ServiceException?) {
                    CMailLogger.error("GeneralApiImpl", "[onServiceException] reportVisitUrl exception: $exception")
                    result?.exception = AlimeiSdkException.buildSdkException(exception)
                }
            }
            AlimeiResfulApi.getGeneralService(accountName, false).reportVisitUrl(email, url, itemType, itemId, action, rpcCallback)
        }
        },
        callback
        )
    }

    // Hands the feature sync for this account to SyncFeaturesCommonad. This method produces no
    // result or callback.
    override fun syncFeatures() {
        SyncFeaturesCommonad(accountName).executeCommand()
    }

    override fun syncServerGrayKeys() {
        SyncServerGrayKeysCommand(accountName).executeCommand()
    }

    // Runs inside an account-checked task with a null callback. It starts one
    // SyncSmimeCertListCommand for each alias of the account's own contact and does nothing when
    // there are none. The task's result value is the shared Callback2.Singleton instance.
    override fun syncSmimeCertList() {
        executeInAnAsyncTask<Callback2.Singleton?>(object : AccountCheckRunnable<Callback2.Singleton?>(accountName) {
            override fun handleExecuteResult(result: ApiResult<Callback2.Singleton?>?, model: UserAccountModel) {
                val obtainAliasMap =
                    ContactDatasource.getInstance().queryUserSelfContact(model.getId())
                if (obtainAliasMap != null && obtainAliasMap.aliases != null) {
                    for (alias in obtainAliasMap.aliases) {
                        SyncSmimeCertListCommand(accountName, alias).executeCommand()
                    }
                }
                result?.result = Callback2.Singleton.getInstance()
            }
        }, null)
    }

    // Also called by queryAttachmentUploadOnlyDriveConfig as the fallback when a switch value is
    // missing.
    override fun syncSwitchScope(key: SwitchScopeKey) {
        SwitchScopeCommand(accountName, key).executeCommand()
    }

    // Forwards the url and its context to the general service's validateUrl and reports the
    // returned SafeUrlValidateResult unchanged. No local allow-list check is applied here.
    override fun validateUrl(
        email: String,
        url: String,
        itemType: String,
        itemId: String,
        callback: Callback2<SafeUrlValidateResult>?,
    ) {
        executeInAnAsyncTask(object : AccountCheckRunnable<SafeUrlValidateResult>(accountName) {
            override fun handleExecuteResult(result: ApiResult<SafeUrlValidateResult>?, model: UserAccountModel?) {
                val rpcCallback = object : RpcCallback<SafeUrlValidateResult> {
                    override fun onSuccess(value: SafeUrlValidateResult?) {
                        result?.result = value
                    }

                    override fun onPostExecute(value: SafeUrlValidateResult?) {
                    }

                    override fun onNetworkException(exception: NetworkException?) {
                        CMailLogger.error("GeneralApiImpl", "[onNetworkException] validateUrl exception: $exception")
                        result?.exception = AlimeiSdkException.buildSdkException(exception)
                    }

                    override fun onServiceException(exception: ServiceException?) {
                        CMailLogger.error("GeneralApiImpl", "[onServiceException] validateUrl exception: $exception")
                        result?.exception = AlimeiSdkException.buildSdkException(exception)
                    }
                }
                AlimeiResfulApi.getGeneralService(accountName, false).validateUrl(email, url, itemType, itemId, rpcCallback)
            }
        }, callback)
    }

    // Single-alias form that reads the stored certificates for the given alias under this account.
    // It does not check that the alias belongs to the account's own contact.
    override fun querySmimeCertList(accountAlias: String, callback: Callback2<List<SmimeCertDetailModel>>?) {
        executeInAnAsyncTask(object : AccountCheckRunnable<List<SmimeCertDetailModel>>(accountName) {
            override fun handleExecuteResult(result: ApiResult<List<SmimeCertDetailModel>>?,
                                             model: UserAccountModel?) {
                result?.result = DatasourceManager.getTranslateDatasource()
                    .getCertificates(accountName, accountAlias)
            }
        },
            callback)
    }
}
