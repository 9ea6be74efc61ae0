/*
 * Per-account storage for a mail signature: save one model, then load it back or get null.
 */
package app.mail.api

import com.alibaba.alimei.sdk.model.MailSignatureModel

/**
 * 签名
 */
interface SignatureApi {

    fun saveSignature(accountName: String, signatureModel: MailSignatureModel)

    fun loadSignature(accountName: String): MailSignatureModel?

}
