/*
 * Open presenter type declaring saveSignatures, whose own body throws NullPointerException, so
 * only an override such as MailSignaturePresenter's does real work.
 */
package app.feature

import com.alibaba.alimei.sdk.model.MailSignatureModel
import com.android.alibaba.ip.runtime.IpChange

open class BaseSignaturePresenter : ResultCallback() {
    open fun saveSignatures(signatures: Map<String, MailSignatureModel>?) {
        throw NullPointerException()
    }

    companion object {
        @Transient
        private var `$ipChange`: IpChange? = null
    }
}
