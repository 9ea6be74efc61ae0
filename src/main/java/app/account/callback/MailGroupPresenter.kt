package app.account.callback

import app.account.api.Callback2
import com.alibaba.alimei.contact.model.MailGroupInfoModel

/**
 * 邮箱群组接口
 */
interface MailGroupPresenter {
    /**
     * 设置账号名称
     */
    fun setAccountName(accountName: String?)

    /**
     * 请求获取邮件群组信息
     */
    fun requestMailGroupInfo(groupMail: String, callback: Callback2<Map<Boolean, MailGroupInfoModel>?>?)
}
