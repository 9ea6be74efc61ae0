package app.mail.api

import com.alibaba.alimei.restfulapi.data.contact.CompanyContact
import com.alibaba.alimei.sdk.model.UserOrgInfoModel

/**
 * 企业信息接口
 */
interface OrgContactApi {
    /**
     * 保存公司联系人
     */
    fun saveCompanyContact(accountName: String?, companyContact: CompanyContact?)

    /**
     * 获取用户的企业信息
     */
    fun getUserOrgInfo(accountName: String?, email: String): UserOrgInfoModel?
}
