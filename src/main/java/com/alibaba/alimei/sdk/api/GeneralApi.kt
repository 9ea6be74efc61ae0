/*
 * Declares the account-level general operations of the mail SDK: organisation info, switch and
 * feature configuration, S/MIME certificates and decryption, watermarks, visit reporting, access
 * decisions, allow-list checks and URL validation. Query methods deliver their answer through an
 * optional Callback2, so callers may pass null. The sync methods return nothing and only start
 * work.
 */
package com.alibaba.alimei.sdk.api

import app.account.api.Callback2
import com.alibaba.alimei.restfulapi.request.data.SwitchScopeKey
import com.alibaba.alimei.restfulapi.response.data.SafeUrlValidateResult
import com.alibaba.alimei.restfulapi.response.data.SwitchScopeResult
import com.alibaba.alimei.restfulapi.response.data.gateway.DecisionResult
import com.alibaba.alimei.restfulapi.response.data.smime.CertDetail
import com.alibaba.alimei.sdk.model.AddressModel
import com.alibaba.alimei.sdk.model.InvisibleWaterMarkModel
import com.alibaba.alimei.sdk.model.SmimeCertDetailModel
import com.alibaba.alimei.sdk.model.UserOrgInfoModel
import com.alibaba.alimei.sdk.model.WaterMarkSwitchScopeModel

interface GeneralApi {
    fun queryCurUserOrgInfoModel(callback: Callback2<UserOrgInfoModel>?)
    fun queryAttachmentUploadOnlyDriveConfig(callback: Callback2<SwitchScopeResult>?)
    fun querySmimeSwitchConfig(callback: Callback2<SwitchScopeResult>?)

    fun syncSmimeCertList()
    /**
     * Whole-account form that answers a map of lists. The overload below takes one currentAccount
     * string and answers a single list instead.
     */
    fun querySmimeCertList(callback: Callback2<Map<String, List<SmimeCertDetailModel>>>?)
    fun querySmimeCertList(currentAccount: String, callback: Callback2<List<SmimeCertDetailModel>>?)

    fun queryWaterMarkConfig(callback: Callback2<WaterMarkSwitchScopeModel>?)
    fun getInvisibleWaterMark(callback: Callback2<InvisibleWaterMarkModel>?)

    fun syncServerGrayKeys()

    fun syncSwitchScope(switchKey: SwitchScopeKey)

    fun syncFeatures()


    /**
     * Both report methods answer Boolean through the callback. Their parameters are plain strings
     * plus an optional string map.
     */
    fun reportVisit(link: String, extra: Map<String, String>?, callback: Callback2<Boolean>?)
    fun reportVisitUrl(fromModule: String, logLevel: String, link: String, logType: String, reason: String, callback: Callback2<Boolean>?)

    fun decryptSmimeMail(body: String, callback: Callback2<String>?)

    fun obtainContactsCerts(emails: MutableList<String>, callback: Callback2<MutableMap<String, CertDetail>>?)
    fun checkAccess(linkUrl: Boolean, callback: Callback2<DecisionResult>?)

    /**
     * Each allow-list check accepts nullable input and answers Boolean through the callback.
     */
    fun isAddressInAllowList(addressList: List<AddressModel>?, callback: Callback2<Boolean>?)

    fun isEmailsInAllowList(nameEmailList: List<String>?, callback: Callback2<Boolean>?)
    fun isLinkInAllowList(linkUrl: String?, callback: Callback2<Boolean>?)
    fun checkAndDownloadFont()

    fun validateUrl(url: String, scene: String, account: String, source: String, callback: Callback2<SafeUrlValidateResult>?)
}
