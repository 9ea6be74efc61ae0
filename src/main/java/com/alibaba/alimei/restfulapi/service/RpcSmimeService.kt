/*
 * Declares ten SmimeService calls. None returns a ticket, so the nullable callback each one takes
 * is the only way to see the outcome.
 */
package com.alibaba.alimei.restfulapi.service

import com.alibaba.alimei.restfulapi.response.data.smime.AccountCertSetting
import com.alibaba.alimei.restfulapi.response.data.smime.CertDetail
import com.alibaba.alimei.restfulapi.response.data.smime.SmimeCertDetail
import com.alibaba.alimei.restfulapi.response.data.smime.SmimeCertDetailList
import com.alibaba.alimei.restfulapi.response.data.smime.SmimeCertTmpSaveResult
import com.alibaba.alimei.restfulapi.response.data.smime.SmimeDecryptMailResult

/**
 * The calls of the SmimeService REST service, as its implementation and callers use them.
 */
interface RpcSmimeService {

    fun decryptMail(mailId: String, callback: RpcCallback<SmimeDecryptMailResult>?)

    fun getAccountCertSetting(accountAlias: String, callback: RpcCallback<AccountCertSetting>?)

    fun getCertList(accountAlias: String, callback: RpcCallback<SmimeCertDetailList>?)

    /**
     * One call covers a whole list of addresses, and the answer is a map from String to
     * CertDetail.
     */
    fun obtainContactsCerts(emails: List<String>, callback: RpcCallback<Map<String, CertDetail>>?)

    /**
     * The account is named by its alias and the certificate by identityId, and the answer is a
     * Boolean.
     */
    fun removeCert(accountAlias: String, identityId: String, callback: RpcCallback<Boolean>?)

    /**
     * The result type is nullable, so onSuccess may be handed null. saveCert takes a tempId, while
     * tmpSaveCert and uploadCert answer with SmimeCertTmpSaveResult.
     */
    fun saveCert(tempId: String, password: String, accountAlias: String, callback: RpcCallback<SmimeCertDetail?>?)

    fun setAccountCertSetting(accountAlias: String, setting: AccountCertSetting, callback: RpcCallback<AccountCertSetting>?)

    fun tmpSaveCert(mailServiceId: String, attachmentId: String, callback: RpcCallback<SmimeCertTmpSaveResult>?)

    fun uploadCert(filePath: String, attachmentId: String, callback: RpcCallback<SmimeCertTmpSaveResult>?)

    fun viewCertDetail(accountAlias: String, identityId: String, callback: RpcCallback<SmimeCertDetail>?)
}
