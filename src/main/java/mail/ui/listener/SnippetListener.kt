/*
 * Callback contract told when a mail snippet in a folder changes, with its unread flag and a key,
 * and when a mail detail loads, with an error code.
 */
package mail.ui.listener

import androidx.lifecycle.LifecycleOwner

import com.alibaba.alimei.sdk.model.FolderModel
import com.alibaba.alimei.sdk.model.MailDetailModel
import com.alibaba.alimei.sdk.model.MailSnippetModel

/**
 * Listener for mail snippets and mail details.
 *
 * 【中文注释】邮件摘要与邮件详情的监听器接口
 */
interface SnippetListener {

    fun onSnippetUpdated(
        lifecycleOwner: LifecycleOwner?,
        snippet: MailSnippetModel?,
        folderModel: FolderModel?,
        currentKey: String?,
        isUnread: Boolean
    )

    fun onDetailUpdated(lifecycleOwner: LifecycleOwner?, it: MailDetailModel?, errorCode: Int)
}
