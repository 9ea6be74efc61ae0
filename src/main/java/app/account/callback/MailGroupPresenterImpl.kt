/*
 * Fetches a mail group's details through the current account's contact API and hands the caller a
 * one-entry map whose Boolean key is the filter decision for that group. setAccountName should be
 * called first, because both the contact API and the contact displayer used for the self check are
 * looked up by that name. Success results are dropped once the view is inactive, while errors are
 * logged and always forwarded.
 */
package app.account.callback

import app.account.api.Callback2
import app.log4.Logger2
import com.alibaba.alimei.contact.model.MailGroupInfoModel
import com.alibaba.alimei.framework.exception.AlimeiSdkException
import app.account4.AlimeiSdkProxy

internal class MailGroupPresenterImpl(private val view: MailGroupView) : MailGroupPresenter {

    private var accountName: String? = null
    private var groupInfoCache: MutableMap<String, MailGroupInfoModel> = LinkedHashMap()

    override fun setAccountName(accountName: String?) {
        this.accountName = accountName
    }

    override fun requestMailGroupInfo(groupMail: String, callback: Callback2<Map<Boolean, MailGroupInfoModel>?>?) {
        // If no contact API is returned, nothing is requested and the callback is never invoked.
        val contactApi = AlimeiSdkProxy.getContactApi(accountName)
        contactApi?.obtainMailGroupInfo(
            groupMail,
            object : Callback2<MailGroupInfoModel> {
                override fun onSuccess(infoModel: MailGroupInfoModel) {
                    if (!view.isActive) return
                    val filteredOut = isFilteredOut(groupMail, infoModel)
                    val result: MutableMap<Boolean, MailGroupInfoModel> = LinkedHashMap()
                    // The map holds exactly one entry, keyed true when the group is filtered out.
                    result[filteredOut] = infoModel
                    callback?.onSuccess(result)
                }

                override fun onException(e: AlimeiSdkException?) {
                    Logger2.error(TAG, "[requestMailGroupInfo] obtainMailGroupInfo exception", e)
                    if (callback != null) {
                        callback.onException(e)
                    }
                }
            })
    }

    // 是否过滤掉该群组邮箱: 自己是管理员或成员未仅对管理员可见时不过滤
    private fun isFilteredOut(email: String?, groupInfo: MailGroupInfoModel?): Boolean {
        if (email == null) return true
        return if (groupInfo == null) {
            true
        } else containsSelf(groupInfo) || !(groupInfo.memberOnlyVisibleToAdmin ?: return true)
    }

    private fun containsSelf(groupInfo: MailGroupInfoModel?): Boolean {
        if (groupInfo == null) {
            return true
        }
        // Only the admin list is searched; a group with no admin list never counts as containing
        // the viewer.
        val members = groupInfo.admins ?: return false
        val displayer = AlimeiSdkProxy.getContactDisplayer(accountName)
        for (member in members) {
            if (displayer.isSelf(member)) {
                return true
            }
        }
        return false
    }

    companion object {
        private const val TAG = "MailParticipantPresenter"
    }
}
