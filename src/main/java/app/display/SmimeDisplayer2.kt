/*
 * Implements the S/MIME displayer with no certificate support: both lookups return null for every
 * account, and isEnabled always reports false.
 */
package app.display

import com.alibaba.alimei.sdk.displayer.AbsSmimeDisplayer
import com.alibaba.alimei.sdk.model.SmimeCertDetailModel

class SmimeDisplayer2 protected constructor(accountName: String?) : AbsSmimeDisplayer(accountName) {
   override fun getActiveCertDetail(accountName: String?): SmimeCertDetailModel? {
        return null
    }

    override fun getCertList(accountName: String?): List<SmimeCertDetailModel>? {
        return null
    }

    override val isEnabled: Boolean
        get() = false
}
