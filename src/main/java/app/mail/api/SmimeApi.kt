package app.mail.api

import com.alibaba.alimei.restfulapi.response.data.smime.AccountCertSetting
import com.alibaba.alimei.restfulapi.response.data.smime.Identity
import com.alibaba.alimei.sdk.model.SmimeCertDetailModel

/**
 * S/MIME 证书相关接口：
 * - 保存账户的 identities 与证书设置
 * - 查询账户下的证书
 */
interface SmimeApi {
    /**
     * 保存当前账户 accountEmail 下的证书身份列表。
     */
    fun saveIdentities(accountName: String, accountEmail: String, identities: List<Identity>?)

    /**
     * 保存当前账户 accountEmail 下的证书设置。
     */
    fun saveCertSetting(accountName: String, accountEmail: String, certSetting: AccountCertSetting?)

    /**
     * 查询当前账户 accountEmail 下的证书列表。
     */
    fun getCertificates(accountName: String, accountEmail: String): List<SmimeCertDetailModel>
}
