/*
 * Base displayer for S/MIME certificate details with empty load and release; subclasses must
 * supply the certificates for an account, the active certificate for an email, and an enabled
 * flag.
 */
package com.alibaba.alimei.sdk.displayer

import com.alibaba.alimei.framework.displayer.Displayer
import com.alibaba.alimei.sdk.model.SmimeCertDetailModel

abstract class AbsSmimeDisplayer(displayerId: String?) :
        Displayer<SmimeCertDetailModel>(displayerId) {


    override fun onRelease() {

    }


    override fun executeLoad() {

    }

    abstract fun getCertList(accountName: String?): List<SmimeCertDetailModel>?

    abstract fun getActiveCertDetail(email: String?): SmimeCertDetailModel?

    abstract val isEnabled: Boolean

}
