/*
 * Routes a mail picked in the navigation to the home pager fragment. It switches the home fragment
 * to its first page, moves the view pager to the session or detail page, and refreshes that page's
 * fragment.
 */
package app.home2

import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import com.alibaba.alimei.lanucher.fragment.HomePagerFragment
import com.alibaba.alimei.sdk.model.FolderModel
import com.alibaba.alimei.sdk.model.MailDetailModel
import com.alibaba.alimei.sdk.model.MailSnippetModel
import mail.ui.listener.SnippetListener

/**
 * 导航点击邮件后的通用
 */
class MailNavigationCallback : SnippetListener {

    override fun onSnippetUpdated(
        owner: LifecycleOwner?,
        model: MailSnippetModel?,
        folder: FolderModel?,
        emailAddress: String?,
        isMailDetail: Boolean
    ) {
        // TextUtils.isEmpty is also true for null, so no page changes happen without an address,
        // and the return comes before the cast below.
        if (TextUtils.isEmpty(emailAddress)) {
            return
        }
        val lifeCycle = owner as HomePagerFragment
        lifeCycle.getHomeFragment2()?.setCurrentPage(0)
        model?.let {
            if (isMailDetail) {
                // Detail requests go to pager item 2 without touching sessionFirst or the adapter.
                lifeCycle.viewPager?.setCurrentItem(2, true)
                lifeCycle.mailDetailFragment?.refreshData(MailDetailModel(model))
            } else {
                // A conversation is bound to the session fragment with its folder. Any other
                // snippet is shown as a detail built from the snippet.
                lifeCycle.sessionFirst = model.isConversation
                lifeCycle.pagerAdapter?.notifyDataSetChanged()
                lifeCycle.viewPager?.setCurrentItem(1, true)
                if (model.isConversation) {
                    lifeCycle.messageSessionFragment?.bindSessionWithFolder(
                        lifeCycle.activity,
                        model,
                        folder
                    )
                } else {
                    lifeCycle.mailDetailFragment?.refreshData(MailDetailModel(model))
                }
            }
        }
    }

    override fun onDetailUpdated(owner: LifecycleOwner?, data: MailDetailModel?, position: Int) {
        // Unlike onSnippetUpdated, the cast comes before the null check, so a wrong owner fails
        // even when data is null.
        val lifeCycle = owner as HomePagerFragment
        data?:return
        lifeCycle.getHomeFragment2()?.setCurrentPage(0)
        lifeCycle.sessionFirst = false
        lifeCycle.viewPager?.setCurrentItem(1, true)
        lifeCycle.pagerAdapter?.notifyDataSetChanged()
        lifeCycle.mailDetailFragment?.refreshData(data)
    }
}
