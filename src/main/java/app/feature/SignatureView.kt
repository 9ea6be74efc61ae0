/*
 * Open view type whose showSignatures receives the signature map from MailSignaturePresenter; the
 * base body throws NullPointerException, so only a subclass override displays anything.
 */
package app.feature

import com.alibaba.alimei.sdk.model.MailSignatureModel
import com.android.alibaba.ip.runtime.IpChange
import mvp.BaseDetailPresenter

open class SignatureView : BaseDetailPresenter<MailSignaturePresenter>() {
    open fun showSignatures(signatures: Map<String, MailSignatureModel>?) {
        throw NullPointerException()
    }

    companion object {
        @Transient
        private var `$ipChange`: IpChange? = null
    }
}
