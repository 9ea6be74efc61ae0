/*
 * Keeps each account's mail signature in a preferences store instead of a database. saveSignature
 * writes the type and text under keys built from the account name, and loadSignature reads them
 * back. The stored type also acts as the presence marker: unless a type other than -1 is found,
 * loadSignature returns null.
 */
package mail.datasource

import app.mail.api.SignatureApi
import app.util4.PreferenceStore
import com.alibaba.alimei.restfulapi.utils.StringUtils
import com.alibaba.alimei.framework.datasource.BaseDatasource
import com.alibaba.alimei.sdk.model.MailSignatureModel
import app.account4.MailFacade

/**
 * getDatabaseName returns null, because all data here goes to preferences.
 */
class SignatureDatasource : BaseDatasource(), SignatureApi {
    override fun getDatabaseName(): String? {
        return null
    }

    /**
     * The two values are written as separate entries, one after the other, not as a single update.
     */
    override fun saveSignature(accountName: String, signatureModel: MailSignatureModel) {
        PreferenceStore.putInt(
            MailFacade.getContext(),
            PREF_MAIL_SDK,
            buildKey(accountName, PREF_KEY_SIGNATURE_TYPE),
            signatureModel.signatureType
        )

        PreferenceStore.putString(
            MailFacade.getContext(),
            PREF_MAIL_SDK,
            buildKey(accountName, PREF_KEY_LOCAL_SIGNATURE),
            signatureModel.signature
        )
    }

    override fun loadSignature(accountName: String): MailSignatureModel? {
        var signature: MailSignatureModel? = null
        val signatureType = PreferenceStore.getInt(
            MailFacade.getContext(),
            PREF_MAIL_SDK,
            buildKey(accountName, PREF_KEY_SIGNATURE_TYPE),
            -1
        )
        // A saved type of -1 looks the same as a missing one. So saving a model with signatureType
        // -1 makes loadSignature return null even though its text was stored.
        if (signatureType != -1) {
            val localSignature = PreferenceStore.getString(
                MailFacade.getContext(),
                PREF_MAIL_SDK,
                buildKey(accountName, PREF_KEY_LOCAL_SIGNATURE),
                null
            )
            // If only the type was stored, the text is null here, but the model is still returned
            // with that type.
            signature = MailSignatureModel()
            signature.signature = localSignature
            signature.signatureType = signatureType
        }
        return signature
    }

    /**
     * Both signature entries share one account prefix, so different accounts never overwrite each
     * other's values.
     */
    private fun buildKey(accountName: String?, suffix: String?): String {
        return StringUtils.getAppendString(accountName, suffix)
    }

    companion object {
        private const val PREF_MAIL_SDK = "mail_sdk_sp"
        private const val PREF_KEY_SIGNATURE_TYPE = "_signature_type"
        private const val PREF_KEY_LOCAL_SIGNATURE = "_local_signature"
    }

}
