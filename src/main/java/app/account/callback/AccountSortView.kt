package app.account.callback

import com.alibaba.alimei.framework.model.UserAccountModel

/**
 * 账号排序view接口
 */
interface MailAccountSortView {

    /**
     * 是否存活,绑定生命周期
     */
    val isActive: Boolean

    /**
     * 展示排序后的账号
     *
     * @param accounts 排序后的账号
     */
    fun showSortedAccounts(accounts: List<UserAccountModel>?)
}
