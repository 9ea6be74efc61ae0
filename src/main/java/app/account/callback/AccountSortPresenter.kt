package app.account.callback

import com.alibaba.alimei.framework.model.UserAccountModel

/**
 * 账号排序Presenter接口
 */
interface MailAccountSortPresenter {

    /**
     * 接口生命周期--create
     */
    fun onCreate()

    /**
     * 接口生命周期--destroy
     */
    fun onDestroy()

    /**
     * 更新sort
     */
    fun updateSortOrder(accounts: List<UserAccountModel>?)
}
