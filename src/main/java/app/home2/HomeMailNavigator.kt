/*
 * Routes mail callbacks on the home pager. A snippet callback opens a single mail directly. For a
 * conversation, it switches the pager to its session page, then after a short delay binds the
 * conversation and opens its first mail. A detail callback goes back to the first page and opens
 * the given detail. Both callbacks write sessionFirst before refreshing pagerAdapter, so the
 * rebuilt pages see the new flag.
 */
package app.home2

import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import com.alibaba.alimei.lanucher.fragment.HomePagerFragment
import com.alibaba.alimei.sdk.model.FolderModel
import com.alibaba.alimei.sdk.model.MailDetailModel
import com.alibaba.alimei.sdk.model.MailSnippetModel
import com.alibaba.alimei.ui.library.activity.MailDetailActivity
import mail.ui.listener.SnippetListener
import app.util4.CollectionUtils2
import app.util4.MainHandler
import app.account4.AlimeiSdkProxy

class HomeMailNavigator : SnippetListener {

    override fun onSnippetUpdated(
        owner: LifecycleOwner?,
        snippet: MailSnippetModel?,
        folder: FolderModel?,
        accountName: String?,
        isFullModel: Boolean
    ) {
        // A null or empty account name ends the call before any page change.
        if (TextUtils.isEmpty(accountName)) {
            return
        }

        // The owner must be a HomePagerFragment; a null or other owner makes this cast throw.
        val host = owner as HomePagerFragment

        val homeFragment = host.getHomeFragment2()
        if (homeFragment != null) {
            homeFragment.setCurrentPage(0)
        }

        // A null snippet stops here, after the home page has been reset to 0.
        snippet?.let { model ->
            AlimeiSdkProxy.getMailApi(accountName)
            val fullSnippet = model

            // On the conversation path no detail opens right away; it opens only from the delayed
            // task.
            if (fullSnippet.isConversation) {
                host.sessionFirst = true
                host.pagerAdapter?.run { notifyDataSetChanged() }
                host.viewPager?.setCurrentItem(1, true)
                // The 100 ms delay lets the adapter refresh and page switch above start before the
                // session fragment is bound.
                MainHandler.getInstance().postDelayed(
                    {
                        host.messageSessionFragment?.run {
                            bindSessionWithFolder(host.activity, fullSnippet, folder)
                        }

                        val emails = AlimeiSdkProxy.getMailProxyDisplayer(accountName)
                            .getConversationMailList(fullSnippet.conversationId)

                        // If the conversation list is empty, the session is still bound but no
                        // detail opens; otherwise the first entry is shown.
                        if (!CollectionUtils2.isCollectionEmpty(emails)) {
                            val first = emails[0]
                            MailDetailActivity.start(host.activity, first)
                        }
                    },
                    100
                )
            } else {
                // 打开单封邮件
                MailDetailActivity.start(host.activity, fullSnippet)
            }
        }
    }

    /**
     * accountName is not checked here. The flag is cleared and page 0 is selected without
     * animation before the adapter refresh.
     */
    override fun onDetailUpdated(owner: LifecycleOwner?, detail: MailDetailModel?, position: Int) {
        val host = owner as HomePagerFragment
        val homeFragment = host.getHomeFragment2()
        if (homeFragment != null) {
            homeFragment.setCurrentPage(0)
        }
        host.sessionFirst = false
        host.viewPager?.setCurrentItem(0, false)

        host.pagerAdapter?.run { notifyDataSetChanged() }
        MailDetailActivity.start(host.activity, detail)
    }
}
