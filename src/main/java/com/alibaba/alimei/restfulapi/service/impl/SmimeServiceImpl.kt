/*
 * Wraps the account's S/MIME gateway calls: certificate listing, viewing, uploading, saving and
 * removal, account certificate settings, mail decryption and contact certificate lookup. Each call
 * fetches the account token through getAccessTokenAndCheckValid, builds a gateway request (a Gson
 * JSON body from a LinkedHashMap, "{}", or none) and sends it through a new ServiceClientProxy.
 * The proxy targets an OpenApiMethods endpoint, mostly formatted with the account name and path
 * arguments, and carries the inherited isAsynchronousService flag. Results go straight to the
 * caller's callback. The exception is obtainContactsCerts, which chains batch requests and merges
 * their answers into one map.
 */
package com.alibaba.alimei.restfulapi.service.impl

import com.alibaba.alimei.restfulapi.auth.AuthProvider
import com.alibaba.alimei.restfulapi.exception.NetworkException
import com.alibaba.alimei.restfulapi.exception.ServiceException
import com.alibaba.alimei.restfulapi.request.GatewayRequestBuilder
import com.alibaba.alimei.restfulapi.response.data.smime.AccountCertSetting
import com.alibaba.alimei.restfulapi.response.data.smime.CertDetail
import com.alibaba.alimei.restfulapi.response.data.smime.SmimeCertDetail
import com.alibaba.alimei.restfulapi.response.data.smime.SmimeCertDetailList
import com.alibaba.alimei.restfulapi.response.data.smime.SmimeCertTmpSaveResult
import com.alibaba.alimei.restfulapi.response.data.smime.SmimeContactCertResult
import com.alibaba.alimei.restfulapi.response.data.smime.SmimeDecryptMailResult
import com.alibaba.alimei.restfulapi.service.RpcCallback
import com.alibaba.alimei.restfulapi.service.RpcSmimeService
import com.alibaba.alimei.restfulapi.spi.OpenApiMethods
import com.alibaba.alimei.restfulapi.spi.http.ServiceClientProxy

import java.io.File
import java.util.LinkedHashMap

import app.util4.GsonProvider

class SmimeServiceImpl(authProvider: AuthProvider, asynchronous: Boolean, accountName: String) : BaseService(authProvider, asynchronous, accountName), RpcSmimeService {
    /**
     * Posts a single batch as {"emails":[...]} to the contacts-certs endpoint, whose method is
     * used unformatted. Batch size is not limited here; obtainContactsCerts keeps each batch at
     * 100 or fewer.
     */
    private fun obtainContactsCertsOnce(emails: List<String>, callback: RpcCallback<SmimeContactCertResult>) {
        val param: MutableMap<String?, Any?> = LinkedHashMap()
        param["emails"] = emails
        val request = GatewayRequestBuilder.buildGeneralRequest(getAccessTokenAndCheckValid(accountName), GsonProvider.getGson().toJson(param))
        ServiceClientProxy(accountName, isAsynchronousService, OpenApiMethods.METHOD_SMIME_OBTAIN_CONTACTS_CERTS, false).doGatewayPost(request, callback)
    }

    /**
     * The mail id goes only into the formatted endpoint path, after the account name; the body is
     * an empty JSON object.
     */
    override fun decryptMail(mailId: String, callback: RpcCallback<SmimeDecryptMailResult>?) {
        val request = GatewayRequestBuilder.buildGeneralRequest(getAccessTokenAndCheckValid(accountName), "{}")
        ServiceClientProxy(accountName, isAsynchronousService, OpenApiMethods.METHOD_SMIME_DECRYPT_MAIL.copyOnFormatMethod(accountName, mailId), false).doGatewayPost(request, callback)
    }

    /**
     * GET with no body, addressed by account name and alias in the path.
     */
    override fun getAccountCertSetting(accountAlias: String, callback: RpcCallback<AccountCertSetting>?) {
        val request = GatewayRequestBuilder.buildGeneralGetRequest(getAccessTokenAndCheckValid(accountName), null)
        ServiceClientProxy(accountName, isAsynchronousService, OpenApiMethods.METHOD_SMIME_ACCOUNT_SETTING.copyOnFormatMethod(accountName, accountAlias), false).doGatewayGet(request, callback)
    }

    /**
     * Same request shape as getAccountCertSetting, but it targets the cert-list endpoint.
     */
    override fun getCertList(accountAlias: String, callback: RpcCallback<SmimeCertDetailList>?) {
        val request = GatewayRequestBuilder.buildGeneralGetRequest(getAccessTokenAndCheckValid(accountName), null)
        ServiceClientProxy(accountName, isAsynchronousService, OpenApiMethods.METHOD_SMIME_GET_CERT_LIST.copyOnFormatMethod(accountName, accountAlias), false).doGatewayGet(request, callback)
    }

    /**
     * Splits the addresses into batches, sends them strictly one after another, and merges every
     * returned contact certificate into one map for the caller.
     */
    override fun obtainContactsCerts(emails: List<String>, callback: RpcCallback<Map<String, CertDetail>>?) {
        // An empty list makes no network call and reports an empty map through onSuccess only;
        // onPostExecute is not called on this path.
        if (emails.isEmpty()) {
            callback?.onSuccess(emptyMap())
            return
        }
        // This map is shared by all batch callbacks. A duplicate email in a later batch overwrites
        // the earlier value but keeps its original insertion position.
        val rpcResult: MutableMap<String, CertDetail> = LinkedHashMap()
        // Certificates are requested in batches of 100, one batch after the other
        val batches = emails.chunked(100)
        // Each next batch starts only from the previous batch's onSuccess, so batches never
        // overlap. Example: 250 emails give batches of 100, 100 and 50, run as invokeBatch(0), (1)
        // and (2), and invokeBatch(3) then reports. In synchronous mode each step nests one call
        // deeper on the stack.
        fun invokeBatch(index: Int) {
            // Past the last batch, the complete merged map goes to both onSuccess and
            // onPostExecute.
            if (index >= batches.size) {
                callback?.onSuccess(rpcResult)
                callback?.onPostExecute(rpcResult)
                return
            }
            obtainContactsCertsOnce(batches[index], object : RpcCallback<SmimeContactCertResult> {
                override fun onSuccess(t: SmimeContactCertResult?) {
                    // A null result or null contact list adds nothing, but the chain still moves
                    // to the next batch.
                    val contacts = t?.contacts
                    if (contacts != null) {
                        for (cert in contacts) {
                            rpcResult[cert.email] = cert.deletail
                        }
                    }
                    invokeBatch(index + 1)
                }

                // A failure is forwarded and the chain stops. Remaining batches are not sent, and
                // the entries gathered so far never reach the caller.
                override fun onNetworkException(exception: NetworkException?) {
                    callback?.onNetworkException(exception)
                }

                override fun onServiceException(exception: ServiceException?) {
                    callback?.onServiceException(exception)
                }

                override fun onPostExecute(t: SmimeContactCertResult?) {
                    // Post-execution is reported once, after the last batch
                }
            })
        }

        invokeBatch(0)
    }

    /**
     * The alias and identity id go into the path, and the request is sent as a DELETE through the
     * proxy.
     */
    override fun removeCert(accountAlias: String, identityId: String, callback: RpcCallback<Boolean>?) {
        val request = GatewayRequestBuilder.buildGeneralGetRequest(getAccessTokenAndCheckValid(accountName), null)
        ServiceClientProxy(accountName, isAsynchronousService, OpenApiMethods.METHOD_SMIME_REMOVE_CERT.copyOnFormatMethod(accountName, accountAlias, identityId), false).doGatewayDelete(request, callback)
    }

    /**
     * The body carries the temporary id and the password as JSON fields. The alias selects the
     * target in the path.
     */
    override fun saveCert(tempId: String, password: String, accountAlias: String, callback: RpcCallback<SmimeCertDetail?>?) {
        val param: MutableMap<String?, Any?> = LinkedHashMap()
        param["tempId"] = tempId
        param["password"] = password
        val request = GatewayRequestBuilder.buildGeneralRequest(getAccessTokenAndCheckValid(accountName), GsonProvider.getGson().toJson(param))
        ServiceClientProxy(accountName, isAsynchronousService, OpenApiMethods.METHOD_SMIME_SAVE_CERT.copyOnFormatMethod(accountName, accountAlias), false).doGatewayPost(request, callback)
    }

    override fun setAccountCertSetting(accountAlias: String, setting: AccountCertSetting, callback: RpcCallback<AccountCertSetting>?) {
        val param: MutableMap<String?, Any?> = LinkedHashMap()
        // Null setting fields are replaced with "" or false, so all three keys are sent with
        // non-null values.
        param["activeIdentityId"] = setting.activeIdentityId ?: ""
        param["signatureEnabled"] = setting.signatureEnabled ?: false
        param["encryptEnabled"] = setting.encryptEnabled ?: false
        val request = GatewayRequestBuilder.buildGeneralRequest(getAccessTokenAndCheckValid(accountName), GsonProvider.getGson().toJson(param))
        ServiceClientProxy(accountName, isAsynchronousService, OpenApiMethods.METHOD_SMIME_ACCOUNT_SETTING.copyOnFormatMethod(accountName, accountAlias), false).doGatewayPost(request, callback)
    }

    /**
     * The mail id is sent under the key "mailId"; only the account name formats the path.
     */
    override fun tmpSaveCert(mailServiceId: String, attachmentId: String, callback: RpcCallback<SmimeCertTmpSaveResult>?) {
        val param: MutableMap<String?, Any?> = LinkedHashMap()
        param["mailId"] = mailServiceId
        param["attachmentId"] = attachmentId
        val request = GatewayRequestBuilder.buildGeneralRequest(getAccessTokenAndCheckValid(accountName), GsonProvider.getGson().toJson(param))
        ServiceClientProxy(accountName, isAsynchronousService, OpenApiMethods.METHOD_SMIME_CERT_TMP_SAVE.copyOnFormatMethod(accountName), false).doGatewayPost(request, callback)
    }

    /**
     * No JSON body is built; the file at filePath is posted by doGatewayPostFile.
     */
    override fun uploadCert(filePath: String, attachmentId: String, callback: RpcCallback<SmimeCertTmpSaveResult>?) {
        val request = GatewayRequestBuilder.buildGeneralRequest(getAccessTokenAndCheckValid(accountName), null)
        ServiceClientProxy(accountName, isAsynchronousService, OpenApiMethods.METHOD_SMIME_UPLOAD_CERT.copyOnFormatMethod(accountName), false).doGatewayPostFile(request, File(filePath), null, callback)
    }

    override fun viewCertDetail(accountAlias: String, identityId: String, callback: RpcCallback<SmimeCertDetail>?) {
        val request = GatewayRequestBuilder.buildGeneralGetRequest(getAccessTokenAndCheckValid(accountName), null)
        ServiceClientProxy(accountName, isAsynchronousService, OpenApiMethods.METHOD_SMIME_VIEW_CERT_DETAIL.copyOnFormatMethod(accountName, accountAlias, identityId), false).doGatewayGet(request, callback)
    }
}
