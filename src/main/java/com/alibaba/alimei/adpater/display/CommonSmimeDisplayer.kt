/*
 * S/MIME displayer that reports the feature as off and supplies no certificates for any email.
 */
package com.alibaba.alimei.adpater.display

import com.alibaba.alimei.sdk.displayer.AbsSmimeDisplayer
import com.alibaba.alimei.sdk.model.SmimeCertDetailModel

class CommonSmimeDisplayer(accountName: String?) : AbsSmimeDisplayer(accountName) {
    override fun getCertList(email: String?): MutableList<SmimeCertDetailModel>? {
        return null
    }

    override fun getActiveCertDetail(email: String?): SmimeCertDetailModel? {
        return null
    }

    /**
     * Callers checking isEnabled always see S/MIME as turned off.
     */
    override val isEnabled: Boolean
        get() = false
}
